package logging

import timber.log.Timber

/**
 * The app's logging front: every call hands on to Timber. [log], [instance], [tree] and [root]
 * are one shared [Tree]; a tag set in [Tree.explicitTag] applies to the next message only.
 */
object Logger {

  open class Tree {
    @JvmField
    val explicitTag: ThreadLocal<String> = ThreadLocal()

    private fun timber(): Timber.Tree {
      val tag = explicitTag.get()
      if (tag != null) {
        explicitTag.remove()
        return Timber.tag(tag)
      }
      return Timber.asTree()
    }

    fun verbose(message: String?, vararg args: Any?) = timber().v(message, *args)
    fun debug(message: String?, vararg args: Any?) = timber().d(message, *args)
    fun info(message: String?, vararg args: Any?) = timber().i(message, *args)
    fun notice(message: String?, vararg args: Any?) = timber().i(message, *args)
    fun log(message: String?, vararg args: Any?) = timber().d(message, *args)
    fun warn(message: String?, vararg args: Any?) = timber().w(message, *args)
    fun warn(t: Throwable?, message: String?, vararg args: Any?) = timber().w(t, message, *args)
    fun logWarning(message: String?, vararg args: Any?) = timber().w(message, *args)
    fun warnCaught(t: Throwable?, message: String?, vararg args: Any?) = timber().w(t, message, *args)
    fun error(message: String?, vararg args: Any?) = timber().e(message, *args)
    fun error(t: Throwable?, message: String?, vararg args: Any?) = timber().e(t, message, *args)
    fun logException(t: Throwable?, message: String?, vararg args: Any?) = timber().e(t, message, *args)
    fun d(t: Throwable?, message: String?, vararg args: Any?) = timber().d(t, message, *args)
    fun logUnknownViewType(viewType: Int) = timber().w("Unknown view type: %d", viewType)
  }

  private val shared = Tree()

  @JvmField
  val log: Tree = shared

  @JvmField
  val instance: Tree = shared

  @JvmField
  val tree: Tree = shared

  @JvmField
  val root: Tree = shared

  @JvmField
  val trees: List<Tree> = listOf(shared)

  fun log(message: String?, vararg args: Any?) = shared.log(message, *args)
  fun debug(message: String?, vararg args: Any?) = shared.debug(message, *args)
  fun error(t: Throwable?, message: String?, vararg args: Any?) = shared.error(t, message, *args)
  fun d(t: Throwable?, message: String?, vararg args: Any?) = shared.d(t, message, *args)
  fun w(tag: String?, message: String?) {
    if (tag != null) shared.explicitTag.set(tag)
    shared.warn(message)
  }
}
