package ph

/** A declaration container backed by a Java class. */
interface c_2 {
  /** The Java class. */
  fun o(): Class<*>
}
