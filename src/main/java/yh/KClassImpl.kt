package yh

import java.lang.reflect.Modifier

/** A member of a class: a function or a property, described by [E]. */
interface e_2 {
  fun E(): ei.v_2
}

/** A Kotlin class backed by its Java class; its members are read once, when first asked for. */
class l_2<T : Any>(private val jClass: Class<T>) : vh.d_2, ph.c_2 {
  private val data by lazy { Data() }

  /** The class's data. */
  val n: () -> Data = { data }

  inner class Data {
    private val nonStaticMembers: Collection<e_2> by lazy {
      jClass.declaredMethods.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.map { vh.m_2(it) }
    }

    /** Its members that are not static. */
    val o: () -> Collection<e_2> = { nonStaticMembers }
  }

  override fun o(): Class<*> = jClass

  override fun l(): List<vh.d_2> =
      listOfNotNull(jClass.superclass).plus(jClass.interfaces).map { l_2(it) }

  override fun y(): Collection<e_2> = n().o()

  /** The class's descriptor. */
  fun w(): ei.e_2 = ei.e_2(jClass)

  override fun equals(other: Any?) = other is l_2<*> && other.jClass == jClass

  override fun hashCode() = jClass.hashCode()

  override fun toString() = "class ${jClass.name}"

  companion object {
    /** The type of a Java class; a reference type may be null. */
    @JvmStatic
    fun typeOf(type: Class<*>): tj.a0 = tj.h0_2(tj.TypeConstructor(ei.e_2(type)), !type.isPrimitive)
  }
}
