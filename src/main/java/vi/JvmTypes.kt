package vi

/** A JVM type, written as its descriptor (e.g. "I", "Ljava/lang/String;"). */
class h_2(private val descriptor: String) {
  override fun equals(other: Any?) = other is h_2 && other.descriptor == descriptor

  override fun hashCode() = descriptor.hashCode()

  override fun toString() = descriptor
}

/** Makes JVM types. */
class q private constructor() {
  fun create(descriptor: String) = h_2(descriptor)

  companion object {
    @JvmField
    val k = q()
  }
}
