package reflection

/** A JVM type, written as its descriptor (e.g. "I", "Ljava/lang/String;"). */
class JvmType(private val descriptor: String) {
  override fun equals(other: Any?) = other is JvmType && other.descriptor == descriptor

  override fun hashCode() = descriptor.hashCode()

  override fun toString() = descriptor
}

/** Makes JVM types. */
class JvmTypeFactory private constructor() {
  fun create(descriptor: String) = JvmType(descriptor)

  companion object {
    @JvmField
    val INSTANCE = JvmTypeFactory()
  }
}
