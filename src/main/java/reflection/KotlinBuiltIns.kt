package reflection

/** Questions about the built-in types. */
object KotlinBuiltIns {
  /** Whether the type is Unit (a Java method's void counts as Unit). */
  @JvmStatic
  fun isUnit(type: KotlinType): Boolean {
    val classifier = type.typeConstructor().classifier()
    return classifier is ClassDescriptor && (classifier.jClass == Unit::class.java || classifier.jClass == Void.TYPE)
  }
}
