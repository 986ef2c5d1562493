package reflection

import java.lang.reflect.Method

/** A class as Kotlin reflection sees it: its direct supertypes ([superclasses]) and members ([members]). */
interface KotlinClass {
  fun superclasses(): List<KotlinClass>

  fun members(): Collection<KotlinCallable>
}

/** A function. */
interface KotlinFunction

/** A function backed by a Java method. */
class JavaMethodFunction(private val method: Method) : KotlinCallable, KotlinFunction {
  override fun descriptor(): FunctionDescriptor = SimpleFunctionDescriptor(
      Name(method.name),
      ClassDescriptor(method.declaringClass),
      null,
      method.parameterTypes.mapIndexed { i, type -> Parameter(Name("p$i"), KotlinClassImpl.typeOf(type)) },
      KotlinClassImpl.typeOf(method.returnType),
  )

  override fun toString() = "fun ${method.declaringClass.name}.${method.name}"
}
