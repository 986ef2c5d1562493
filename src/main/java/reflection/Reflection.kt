package reflection

/** Kotlin classes of Java classes. */
object Reflection {
  @JvmStatic
  fun getOrCreateKotlinClass(jClass: Class<*>): KotlinClass = KotlinClassImpl(jClass)
}
