package ei

import tj.a0

/** A declaration's name; special names such as "<init>" are written in angle brackets. */
class Name(private val value: String) {
  fun m(): String = value

  /** Whether this is a special name. */
  @JvmField
  val e: Boolean = value.startsWith("<")

  override fun toString() = value
}

/** A parameter (or receiver) of a function, with its type. */
class Parameter(@JvmField val name: Name, @JvmField val type: a0)

/** A declaration, inside the declaration given by [b_5] (null at the top). */
interface k_2 {
  val name: Name

  fun b_5(): k_2?
}

/** A callable member; [a] is the declaration it was copied from (itself when none). */
interface a_2 : k_2 {
  fun a(): a_2
}

/** A function: its receiver ([s0]), parameters ([l]) and return type ([f]). */
abstract class v_2(override val name: Name, private val container: k_2?) : a_2 {
  override fun b_5() = container

  override fun a(): a_2 = this

  abstract fun s0(): Parameter?

  abstract fun l(): List<Parameter>

  abstract fun f(): a0?
}

/** A plain function. */
open class s0_2(
    name: Name,
    container: k_2?,
    private val receiver: Parameter?,
    private val parameters: List<Parameter>,
    private val returnType: a0?,
) : v_2(name, container) {
  override fun s0() = receiver

  override fun l() = parameters

  override fun f() = returnType
}

/** A constructor: its name is always "<init>". */
class j_2(container: e_2, parameters: List<Parameter>, returnType: a0) :
    s0_2(Name("<init>"), container, null, parameters, returnType)

/** A property getter. */
class n0_2(name: Name, container: k_2?, receiver: Parameter?, returnType: a0) :
    s0_2(name, container, receiver, emptyList(), returnType)

/** A class, described by its Java class. */
class e_2(@JvmField val jClass: Class<*>) : k_2 {
  override val name = Name(jClass.simpleName.ifEmpty { "<anonymous>" })

  override fun b_5(): k_2? = jClass.enclosingClass?.let { e_2(it) }

  /** Whether this is a class (and not an interface). */
  fun F(): Boolean = !jClass.isInterface

  override fun equals(other: Any?) = other is e_2 && other.jClass == jClass

  override fun hashCode() = jClass.hashCode()

  /** The class's full name. */
  override fun toString(): String = jClass.name
}

/** A type parameter: its bounds, and the constructor ([p]) and type ([y]) that name it. */
abstract class y0_2(override val name: Name, private val container: k_2) : k_2 {
  private val typeConstructor = tj.TypeConstructor(this)

  override fun b_5() = container

  abstract val upperBounds: List<a0>

  /** Its annotations. */
  abstract fun n(): fi.h_2

  /** Whether it is reified. */
  abstract fun L(): Boolean

  abstract fun U(): tj.j1

  /** Where it was declared, if known. */
  abstract fun o0(): Any?

  fun p(): tj.TypeConstructor = typeConstructor

  fun y(): a0 = tj.h0_2(typeConstructor, false)

  override fun toString() = name.m()
}
