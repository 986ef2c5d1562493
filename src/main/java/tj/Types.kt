package tj

/**
 * The app's small model of Kotlin types, used by ReflectionUtils.kt: a type ([a0]) has a
 * constructor naming its classifier (a class or a type parameter) and may admit null. Types can
 * carry an enhancement ([h1_2]) and be substituted ([f1_2]).
 */
abstract class a0 {
  /** The type's constructor. */
  abstract fun V0(): TypeConstructor

  abstract val isMarkedNullable: Boolean
}

/** Names the classifier of a type: an ei.e_2 class or an ei.y0_2 type parameter. */
class TypeConstructor(private val classifier: Any) {
  fun d(): Any = classifier

  override fun toString() = classifier.toString()
}

/** A type that is not a wrapper of another one. */
abstract class i1_2 : a0()

/** A plain type. */
open class h0_2(private val constructor: TypeConstructor, override val isMarkedNullable: Boolean) : i1_2() {
  override fun V0() = constructor

  override fun toString() = if (isMarkedNullable) "$constructor?" else constructor.toString()
}

/** A type that is nullable or not depending on its use: from [lowerBound] to [upperBound]. */
open class u_2(@JvmField val lowerBound: h0_2, @JvmField val upperBound: h0_2) : i1_2() {
  override fun V0() = lowerBound.V0()

  override val isMarkedNullable get() = upperBound.isMarkedNullable

  override fun toString() = "($lowerBound..$upperBound)"
}

/** A type ([N0]) with an enhancement ([P]), the more precise type it stands for. */
interface h1_2 {
  fun N0(): i1_2

  fun P(): a0
}

class k0_2(private val origin: h0_2, private val enhancement: a0) :
    h0_2(origin.V0(), origin.isMarkedNullable), h1_2 {
  override fun N0() = origin

  override fun P() = enhancement
}

class w_2(private val origin: u_2, private val enhancement: a0) : u_2(origin.lowerBound, origin.upperBound), h1_2 {
  override fun N0() = origin

  override fun P() = enhancement
}

/** How a type is used. */
enum class j1 { INVARIANT, IN_VARIANCE, OUT_VARIANCE }

/** A type given as a replacement. */
class b1_2(@JvmField val type: a0)

/** Replacements for types, found by the type. */
abstract class c1_2 {
  abstract fun get(key: a0): b1_2?
}

/** Replaces the types whose constructor is a key of [substitution]. */
class x0_2(private val substitution: Map<Any?, b1_2>, @JvmField val approximateCapturedTypes: Boolean) : c1_2() {
  override fun get(key: a0) = substitution[key.V0()]
}

/** The replacements of [substitution], kept apart from it so they can be chained again. */
class d1_2(private val substitution: c1_2) : c1_2() {
  override fun get(key: a0) = substitution.get(key)
}

/** Substitutes types. */
class f1_2 private constructor(private val substitution: c1_2) {
  /** The replacement of [type], or [type] itself when nothing replaces it. */
  fun k(type: a0, howThisTypeIsUsed: j1): a0? = substitution.get(type)?.type ?: type

  companion object {
    /** Applies [first], then [second] to the result. */
    @JvmStatic
    fun f(first: c1_2, second: c1_2): f1_2 = f1_2(object : c1_2() {
      override fun get(key: a0): b1_2? {
        val firstResult = first.get(key) ?: return second.get(key)
        return second.get(firstResult.type) ?: firstResult
      }
    })
  }
}

object g1_2 {
  /** Whether the type admits null. */
  @JvmStatic
  fun g(type: a0): Boolean = type.isMarkedNullable
}
