package pl

/**
 * Logging front used by the screens: the same Timber-backed tree as [logging.Logger].
 */
object Logger {
  @JvmField
  val tree: logging.Logger.Tree = logging.Logger.tree

  @JvmField
  val instance: logging.Logger.Tree = logging.Logger.instance

  @JvmField
  val root: logging.Logger.Tree = logging.Logger.root

  @JvmStatic
  fun info(message: String?, vararg args: Any?) = tree.info(message, *args)

  @JvmStatic
  fun debug(message: String?, vararg args: Any?) = tree.debug(message, *args)

  @JvmStatic
  fun warn(message: String?, vararg args: Any?) = tree.warn(message, *args)

  @JvmStatic
  fun warn(t: Throwable?, message: String?, vararg args: Any?) = tree.warn(t, message, *args)

  @JvmStatic
  fun error(t: Throwable?, message: String?, vararg args: Any?) = tree.error(t, message, *args)

  @JvmStatic
  fun d(t: Throwable?, message: String?, vararg args: Any?) = tree.d(t, message, *args)
}
