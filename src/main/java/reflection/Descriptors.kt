package reflection

/** A declaration's name; special names such as "<init>" are written in angle brackets. */
class Name(private val value: String) {
  fun asString(): String = value

  /** Whether this is a special name. */
  @JvmField
  val isSpecial: Boolean = value.startsWith("<")

  override fun toString() = value
}

/** A parameter (or receiver) of a function, with its type. */
class Parameter(@JvmField val name: Name, @JvmField val type: KotlinType)

/** A declaration, inside the declaration given by [containingDeclaration] (null at the top). */
interface DeclarationDescriptor {
  val name: Name

  fun containingDeclaration(): DeclarationDescriptor?
}

/** A callable member; [original] is the declaration it was copied from (itself when none). */
interface CallableDescriptor : DeclarationDescriptor {
  fun original(): CallableDescriptor
}

/**
 * A function: its receiver ([extensionReceiverParameter]), parameters ([valueParameters]) and
 * return type ([returnType]).
 */
abstract class FunctionDescriptor(override val name: Name, private val container: DeclarationDescriptor?) :
    CallableDescriptor {
  override fun containingDeclaration() = container

  override fun original(): CallableDescriptor = this

  abstract fun extensionReceiverParameter(): Parameter?

  abstract fun valueParameters(): List<Parameter>

  abstract fun returnType(): KotlinType?
}

/** A plain function. */
open class SimpleFunctionDescriptor(
    name: Name,
    container: DeclarationDescriptor?,
    private val receiver: Parameter?,
    private val parameters: List<Parameter>,
    private val returnType: KotlinType?,
) : FunctionDescriptor(name, container) {
  override fun extensionReceiverParameter() = receiver

  override fun valueParameters() = parameters

  override fun returnType() = returnType
}

/** A constructor: its name is always "<init>". */
class ConstructorDescriptor(container: ClassDescriptor, parameters: List<Parameter>, returnType: KotlinType) :
    SimpleFunctionDescriptor(Name("<init>"), container, null, parameters, returnType)

/** A property getter. */
class PropertyGetterDescriptor(name: Name, container: DeclarationDescriptor?, receiver: Parameter?, returnType: KotlinType) :
    SimpleFunctionDescriptor(name, container, receiver, emptyList(), returnType)

/** A class, described by its Java class. */
class ClassDescriptor(@JvmField val jClass: Class<*>) : DeclarationDescriptor {
  override val name = Name(jClass.simpleName.ifEmpty { "<anonymous>" })

  override fun containingDeclaration(): DeclarationDescriptor? = jClass.enclosingClass?.let { ClassDescriptor(it) }

  /** Whether this is a class (and not an interface). */
  fun isClass(): Boolean = !jClass.isInterface

  override fun equals(other: Any?) = other is ClassDescriptor && other.jClass == jClass

  override fun hashCode() = jClass.hashCode()

  /** The class's full name. */
  override fun toString(): String = jClass.name
}

/**
 * A type parameter: its bounds, and the constructor ([typeConstructor]) and type ([defaultType])
 * that name it.
 */
abstract class TypeParameterDescriptor(override val name: Name, private val container: DeclarationDescriptor) :
    DeclarationDescriptor {
  private val ownTypeConstructor = TypeConstructor(this)

  override fun containingDeclaration() = container

  abstract val upperBounds: List<KotlinType>

  /** Its annotations. */
  abstract fun annotations(): Annotations

  /** Whether it is reified. */
  abstract fun isReified(): Boolean

  abstract fun variance(): Variance

  /** Where it was declared, if known. */
  abstract fun source(): Any?

  fun typeConstructor(): TypeConstructor = ownTypeConstructor

  fun defaultType(): KotlinType = SimpleType(ownTypeConstructor, false)

  override fun toString() = name.asString()
}
