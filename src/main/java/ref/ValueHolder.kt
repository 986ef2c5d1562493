package ref

/** A value that lambdas and callbacks can read and replace. */
class ValueHolder<T> {
  @JvmField
  var value: T? = null
}
