package ak

/** How types map to JVM types: [boxPrimitives] maps int to java.lang.Integer and so on. */
class b_2 private constructor(@JvmField val boxPrimitives: Boolean) {
  companion object {
    /** The default mapping: primitives stay primitive. */
    @JvmField
    val b_4 = b_2(false)
  }
}
