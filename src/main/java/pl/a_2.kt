package pl

/**
 * The app's short logging front: [a] hands each call on to Timber's forest, which logs to every
 * planted tree.
 */
object a_2 {
  @JvmField
  val a = b_2()

  /**
   * The forest: [a] logs at debug level, [c] and [d] at error level, [l] and [m] at warning level.
   * Its own [log] also reaches every planted tree.
   */
  class b_2 : Timber.Tree() {
    fun a(message: String?, vararg args: Any?) = timber.log.Timber.d(message, *args)

    fun c(message: String?, vararg args: Any?) = timber.log.Timber.e(message, *args)

    /** An error with its exception (this forest logs d calls with an exception at error level). */
    override fun d(t: Throwable?, message: String?, vararg args: Any?) = timber.log.Timber.e(t, message, *args)

    fun l(message: String?, vararg args: Any?) = timber.log.Timber.w(message, *args)

    fun m(t: Throwable?, message: String?, vararg args: Any?) = timber.log.Timber.w(t, message, *args)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
      if (tag != null) timber.log.Timber.tag(tag)
      timber.log.Timber.log(priority, t, "%s", message)
    }
  }
}
