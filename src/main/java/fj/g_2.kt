package fj

/** Questions about declarations. */
object g_2 {
  /** Whether the declaration is local: declared inside a function. */
  @JvmStatic
  fun r(declaration: ei.a_2): Boolean =
      generateSequence(declaration.b_5()) { it.b_5() }.any { it is ei.a_2 }
}
