package reflection

/** Questions about declarations. */
object DescriptorUtils {
  /** Whether the declaration is local: declared inside a function. */
  @JvmStatic
  fun isLocal(declaration: CallableDescriptor): Boolean =
      generateSequence(declaration.containingDeclaration()) { it.containingDeclaration() }.any { it is CallableDescriptor }
}
