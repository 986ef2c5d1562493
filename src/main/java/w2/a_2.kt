package w2

import tj.a0

/** Maps types to JVM types. */
object a_2 {
  /**
   * The JVM type of [type]: a class maps to its descriptor, a type parameter to its first upper
   * bound (Object when it has none).
   */
  @JvmStatic
  fun j0(type: a0, factory: vi.q, mode: ak.b_2): Any {
    return when (val classifier = type.V0().d()) {
      is ei.e_2 -> factory.create(descriptorOf(classifier.jClass, mode))
      is ei.y0_2 -> classifier.upperBounds.firstOrNull()?.let { j0(it, factory, mode) }
          ?: factory.create("Ljava/lang/Object;")
      else -> throw IllegalArgumentException("Cannot map $type to a JVM type")
    }
  }

  private fun descriptorOf(jClass: Class<*>, mode: ak.b_2): String = when {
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
    jClass.isArray -> "[" + descriptorOf(jClass.componentType!!, ak.b_2.b_4)
    else -> "L" + jClass.name.replace('.', '/') + ";"
  }
}
