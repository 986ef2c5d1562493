package reflection

/** How types map to JVM types: [boxPrimitives] maps int to java.lang.Integer and so on. */
class TypeMappingMode private constructor(@JvmField val boxPrimitives: Boolean) {
  companion object {
    /** The default mapping: primitives stay primitive. */
    @JvmField
    val DEFAULT = TypeMappingMode(false)
  }
}
