package bi

/** Questions about the built-in types. */
object f {
  /** Whether the type is Unit (a Java method's void counts as Unit). */
  @JvmStatic
  fun P(type: tj.a0): Boolean {
    val classifier = type.V0().d()
    return classifier is ei.e_2 && (classifier.jClass == Unit::class.java || classifier.jClass == Void.TYPE)
  }
}
