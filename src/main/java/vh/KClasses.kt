package vh

import java.lang.reflect.Method

/** A class as Kotlin reflection sees it: its direct supertypes ([l]) and members ([y]). */
interface d_2 {
  fun l(): List<d_2>

  fun y(): Collection<yh.e_2>
}

/** A function. */
interface g_2

/** A function backed by a Java method. */
class m_2(private val method: Method) : yh.e_2, g_2 {
  override fun E(): ei.v_2 = ei.s0_2(
      ei.Name(method.name),
      ei.e_2(method.declaringClass),
      null,
      method.parameterTypes.mapIndexed { i, type -> ei.Parameter(ei.Name("p$i"), yh.l_2.typeOf(type)) },
      yh.l_2.typeOf(method.returnType),
  )

  override fun toString() = "fun ${method.declaringClass.name}.${method.name}"
}
