package reflection

/** Maps types to JVM types. */
object TypeSignatureMapping {
  /**
   * The JVM type of [type]: a class maps to its descriptor, a type parameter to its first upper
   * bound (Object when it has none).
   */
  @JvmStatic
  fun mapType(type: KotlinType, factory: JvmTypeFactory, mode: TypeMappingMode): Any {
    return when (val classifier = type.typeConstructor().classifier()) {
      is ClassDescriptor -> factory.create(descriptorOf(classifier.jClass, mode))
      is TypeParameterDescriptor -> classifier.upperBounds.firstOrNull()?.let { mapType(it, factory, mode) }
          ?: factory.create("Ljava/lang/Object;")
      else -> throw IllegalArgumentException("Cannot map $type to a JVM type")
    }
  }

  private fun descriptorOf(jClass: Class<*>, mode: TypeMappingMode): String = when {
    jClass == Unit::class.java -> "V"
    jClass.isPrimitive && mode.boxPrimitives -> descriptorOf(jClass.kotlin.javaObjectType, mode)
    jClass == java.lang.Integer.TYPE -> "I"
    jClass == java.lang.Boolean.TYPE -> "Z"
    jClass == java.lang.Byte.TYPE -> "B"
    jClass == java.lang.Character.TYPE -> "C"
    jClass == java.lang.Short.TYPE -> "S"
    jClass == java.lang.Long.TYPE -> "J"
    jClass == java.lang.Float.TYPE -> "F"
    jClass == java.lang.Double.TYPE -> "D"
    jClass == Void.TYPE -> "V"
    jClass.isArray -> "[" + descriptorOf(jClass.componentType!!, TypeMappingMode.DEFAULT)
    else -> "L" + jClass.name.replace('.', '/') + ";"
  }
}
