package reflection

/** Builds JVM member signatures. */
object SignatureBuildingComponents {
  /** The signature of a member: its owner class's internal name, a dot, then its descriptor. */
  @JvmStatic
  fun signature(owner: Any, descriptor: String): String = owner.toString().replace('.', '/') + "." + descriptor
}
