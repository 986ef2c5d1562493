package reflection

/**
 * The app's small model of Kotlin types, used by ReflectionUtils.kt: a type ([KotlinType]) has a
 * constructor naming its classifier (a class or a type parameter) and may admit null. Types can
 * carry an enhancement ([TypeWithEnhancement]) and be substituted ([TypeSubstitutor]).
 */
abstract class KotlinType {
  /** The type's constructor. */
  abstract fun typeConstructor(): TypeConstructor

  abstract val isMarkedNullable: Boolean
}

/** Names the classifier of a type: a [ClassDescriptor] or a [TypeParameterDescriptor]. */
class TypeConstructor(private val classifier: Any) {
  fun classifier(): Any = classifier

  override fun toString() = classifier.toString()
}

/** A type that is not a wrapper of another one. */
abstract class UnwrappedType : KotlinType()

/** A plain type. */
open class SimpleType(private val constructor: TypeConstructor, override val isMarkedNullable: Boolean) : UnwrappedType() {
  override fun typeConstructor() = constructor

  override fun toString() = if (isMarkedNullable) "$constructor?" else constructor.toString()
}

/** A type that is nullable or not depending on its use: from [lowerBound] to [upperBound]. */
open class FlexibleType(@JvmField val lowerBound: SimpleType, @JvmField val upperBound: SimpleType) : UnwrappedType() {
  override fun typeConstructor() = lowerBound.typeConstructor()

  override val isMarkedNullable get() = upperBound.isMarkedNullable

  override fun toString() = "($lowerBound..$upperBound)"
}

/** A type ([origin]) with an enhancement ([enhancement]), the more precise type it stands for. */
interface TypeWithEnhancement {
  fun origin(): UnwrappedType

  fun enhancement(): KotlinType
}

class SimpleTypeWithEnhancement(private val origin: SimpleType, private val enhancement: KotlinType) :
    SimpleType(origin.typeConstructor(), origin.isMarkedNullable), TypeWithEnhancement {
  override fun origin() = origin

  override fun enhancement() = enhancement
}

class FlexibleTypeWithEnhancement(private val origin: FlexibleType, private val enhancement: KotlinType) :
    FlexibleType(origin.lowerBound, origin.upperBound), TypeWithEnhancement {
  override fun origin() = origin

  override fun enhancement() = enhancement
}

/** How a type is used. */
enum class Variance { INVARIANT, IN_VARIANCE, OUT_VARIANCE }

/** A type given as a replacement. */
class TypeProjection(@JvmField val type: KotlinType)

/** Replacements for types, found by the type. */
abstract class TypeSubstitution {
  abstract fun get(key: KotlinType): TypeProjection?
}

/** Replaces the types whose constructor is a key of [substitution]. */
class TypeConstructorSubstitution(
    private val substitution: Map<Any?, TypeProjection>,
    @JvmField val approximateCapturedTypes: Boolean,
) : TypeSubstitution() {
  override fun get(key: KotlinType) = substitution[key.typeConstructor()]
}

/** The replacements of [substitution], kept apart from it so they can be chained again. */
class DelegatedTypeSubstitution(private val substitution: TypeSubstitution) : TypeSubstitution() {
  override fun get(key: KotlinType) = substitution.get(key)
}

/** Substitutes types. */
class TypeSubstitutor private constructor(private val substitution: TypeSubstitution) {
  /** The replacement of [type], or [type] itself when nothing replaces it. */
  fun substitute(type: KotlinType, howThisTypeIsUsed: Variance): KotlinType? = substitution.get(type)?.type ?: type

  companion object {
    /** Applies [first], then [second] to the result. */
    @JvmStatic
    fun createChainedSubstitutor(first: TypeSubstitution, second: TypeSubstitution): TypeSubstitutor =
        TypeSubstitutor(object : TypeSubstitution() {
          override fun get(key: KotlinType): TypeProjection? {
            val firstResult = first.get(key) ?: return second.get(key)
            return second.get(firstResult.type) ?: firstResult
          }
        })
  }
}

object TypeUtils {
  /** Whether the type admits null. */
  @JvmStatic
  fun isNullableType(type: KotlinType): Boolean = type.isMarkedNullable
}
