package reflection

import java.lang.reflect.Modifier

/** A member of a class: a function or a property, described by [descriptor]. */
interface KotlinCallable {
  fun descriptor(): FunctionDescriptor
}

/** A Kotlin class backed by its Java class; its members are read once, when first asked for. */
class KotlinClassImpl<T : Any>(private val jClass: Class<T>) : KotlinClass, ClassBasedDeclarationContainer {
  private val lazyData by lazy { Data() }

  /** The class's data. */
  val data: () -> Data = { lazyData }

  inner class Data {
    private val lazyNonStaticMembers: Collection<KotlinCallable> by lazy {
      jClass.declaredMethods.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.map { JavaMethodFunction(it) }
    }

    /** Its members that are not static. */
    val nonStaticMembers: () -> Collection<KotlinCallable> = { lazyNonStaticMembers }
  }

  override fun jClass(): Class<*> = jClass

  override fun superclasses(): List<KotlinClass> =
      listOfNotNull(jClass.superclass).plus(jClass.interfaces).map { KotlinClassImpl(it) }

  override fun members(): Collection<KotlinCallable> = data().nonStaticMembers()

  /** The class's descriptor. */
  fun descriptor(): ClassDescriptor = ClassDescriptor(jClass)

  override fun equals(other: Any?) = other is KotlinClassImpl<*> && other.jClass == jClass

  override fun hashCode() = jClass.hashCode()

  override fun toString() = "class ${jClass.name}"

  companion object {
    /** The type of a Java class; a reference type may be null. */
    @JvmStatic
    fun typeOf(type: Class<*>): KotlinType = SimpleType(TypeConstructor(ClassDescriptor(type)), !type.isPrimitive)
  }
}
