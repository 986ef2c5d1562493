package reflection

/** Questions about type parameters. */
object TypeParameterUtils {
  /**
   * Whether [typeParameter]'s upper bounds lead back to [selfConstructor] (the parameter's own
   * constructor when null), directly or through the bounds of other type parameters; those in
   * [visited] are not followed again.
   */
  @JvmStatic
  fun hasRecursiveBounds(
      typeParameter: TypeParameterDescriptor,
      selfConstructor: TypeConstructor?,
      visited: Set<TypeParameterDescriptor>?,
  ): Boolean {
    val target = selfConstructor ?: typeParameter.typeConstructor()
    val seen = (visited ?: emptySet()) + typeParameter
    return typeParameter.upperBounds.any { bound ->
      val constructor = bound.typeConstructor()
      val classifier = constructor.classifier()
      constructor == target || (classifier is TypeParameterDescriptor && classifier !in seen && hasRecursiveBounds(classifier, target, seen))
    }
  }
}
