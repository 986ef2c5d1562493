package hf

/** Questions about type parameters. */
object c_2 {
  /**
   * Whether [typeParameter]'s upper bounds lead back to [selfConstructor] (the parameter's own
   * constructor when null), directly or through the bounds of other type parameters; those in
   * [visited] are not followed again.
   */
  @JvmStatic
  fun n(typeParameter: ei.y0_2, selfConstructor: tj.TypeConstructor?, visited: Set<ei.y0_2>?): Boolean {
    val target = selfConstructor ?: typeParameter.p()
    val seen = (visited ?: emptySet()) + typeParameter
    return typeParameter.upperBounds.any { bound ->
      val constructor = bound.V0()
      val classifier = constructor.d()
      constructor == target || (classifier is ei.y0_2 && classifier !in seen && n(classifier, target, seen))
    }
  }
}
