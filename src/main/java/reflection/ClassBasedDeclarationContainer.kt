package reflection

/** A declaration container backed by a Java class. */
interface ClassBasedDeclarationContainer {
  /** The Java class. */
  fun jClass(): Class<*>
}
