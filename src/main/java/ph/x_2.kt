package ph

/** Kotlin classes of Java classes. */
object x_2 {
  @JvmStatic
  fun a(jClass: Class<*>): vh.d_2 = yh.l_2(jClass)
}
