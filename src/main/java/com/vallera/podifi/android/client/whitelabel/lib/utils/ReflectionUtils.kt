/*
 * Helpers over the reflection package's descriptors, types and classes, plus two Android helpers.
 * buildMethodSignature turns a function descriptor into a JVM-style name(params)return string
 * through mapType, and getMappedSignature prefixes that string with the owning class for non-local
 * member functions. substituteTypeParameters copies type parameters onto a new declaration and
 * rebuilds their upper bounds through chained substitutors. The KotlinClass extensions convert
 * between boxed and primitive Java classes and filter members. findOptinView finds an opt-in view
 * by its tag, and filterVisibleSites drops hidden sites.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.View
import android.view.ViewGroup
import app.ui.content.OptinCardView
import app.ui.content.OptinField
import app.ui.content.OptinItemView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.sdk.model.Site
import reflection.AbstractTypeParameterDescriptor
import reflection.Annotations
import reflection.CallableDescriptor
import reflection.ClassBasedDeclarationContainer
import reflection.ClassDescriptor
import reflection.ConstructorDescriptor
import reflection.DeclarationDescriptor
import reflection.DelegatedTypeSubstitution
import reflection.DescriptorUtils
import reflection.FlexibleType
import reflection.FlexibleTypeWithEnhancement
import reflection.FunctionDescriptor
import reflection.JavaAnnotationOwner
import reflection.JavaMethodFunction
import reflection.JvmType
import reflection.JvmTypeFactory
import reflection.KotlinBuiltIns
import reflection.KotlinCallable
import reflection.KotlinClass
import reflection.KotlinClassImpl
import reflection.KotlinFunction
import reflection.KotlinType
import reflection.LazyJavaAnnotations
import reflection.LazyJavaResolverContext
import reflection.PropertyGetterDescriptor
import reflection.Reflection
import reflection.SignatureBuildingComponents
import reflection.SimpleFunctionDescriptor
import reflection.SimpleType
import reflection.SimpleTypeWithEnhancement
import reflection.TypeConstructorSubstitution
import reflection.TypeMappingMode
import reflection.TypeParameterDescriptor
import reflection.TypeParameterDescriptorImpl
import reflection.TypeParameterUtils
import reflection.TypeProjection
import reflection.TypeSignatureMapping
import reflection.TypeSubstitution
import reflection.TypeSubstitutor
import reflection.TypeUtils
import reflection.TypeWithEnhancement
import reflection.UnwrappedType
import reflection.Variance

/**
 * The result is cast to JvmType, so a mapping that yields any other type throws
 * ClassCastException.
 */
fun mapType(type: KotlinType): JvmType =
    TypeSignatureMapping.mapType(type, JvmTypeFactory.INSTANCE, TypeMappingMode.DEFAULT) as JvmType

/**
 * Builds name, then the receiver and parameter types in parentheses, then the return type, with
 * each type written by mapType and no separators. For example, foo with one parameter returning
 * Unit gives foo, the mapped parameter in parentheses, then V. withName and withReturnType drop
 * the leading name or the trailing return part.
 */
fun buildMethodSignature(
    descriptor: FunctionDescriptor,
    withReturnType: Boolean = true,
    withName: Boolean = true,
): String {
    val stringBuilder = StringBuilder()

    if (withName) {
        // ConstructorDescriptor descriptors always use "<init>" as their name, whatever descriptor.name holds.
        val methodName = when (descriptor) {
            is ConstructorDescriptor -> "<init>"
            else -> descriptor.name.asString()
        }
        stringBuilder.append(methodName)
    }

    stringBuilder.append("(")
    // When extensionReceiverParameter() is present, its type is written before the regular parameters, so it takes the
    // first slot in the parentheses.
    descriptor.extensionReceiverParameter()?.let {
        stringBuilder.append(mapType(it.type))
    }
    descriptor.valueParameters().forEach {
        stringBuilder.append(mapType(it.type))
    }
    stringBuilder.append(")")

    if (withReturnType) {
        // ConstructorDescriptor always ends in "V". Others end in "V" only when all three checks on returnType() pass, and
        // otherwise end in the mapped returnType() type. Throws if returnType() is null on either branch.
        if (descriptor is ConstructorDescriptor ||
            (KotlinBuiltIns.isUnit(descriptor.returnType()!!) && !TypeUtils.isNullableType(descriptor.returnType()!!) && descriptor !is PropertyGetterDescriptor)
        ) {
            stringBuilder.append("V")
        } else {
            stringBuilder.append(mapType(descriptor.returnType()!!))
        }
    }

    return stringBuilder.toString()
}

/**
 * Returns null unless the owner is a ClassDescriptor whose name fails the isSpecial check and original() is a SimpleFunctionDescriptor.
 */
fun CallableDescriptor.getMappedSignature(): String? {
    // Local declarations get no mapped signature.
    if (DescriptorUtils.isLocal(this)) {
        return null
    }

    val owner = containingDeclaration() as? ClassDescriptor ?: return null

    if (owner.name.isSpecial) {
        return null
    }

    // The function check and the signature both use original(), not the receiver itself.
    val method = original() as? SimpleFunctionDescriptor ?: return null

    // The signature always includes both the name and the return type.
    return SignatureBuildingComponents.signature(owner, buildMethodSignature(method, true, true))
}

@Suppress("unused")
fun Annotation.getAnnotationClass(): KotlinClass =
    Reflection.getOrCreateKotlinClass((this as java.lang.annotation.Annotation).annotationType())

/**
 * Picks the first supertype whose descriptor passes isClass(). Every supertype checked must be a
 * KotlinClassImpl, or the cast throws.
 */
val KotlinClass.superclassOrNull: KotlinClass?
    get() = superclasses().firstOrNull { (it as KotlinClassImpl<*>).descriptor().isClass() }

/**
 * Drops every member that is not a KotlinFunction.
 */
val KotlinClass.functions: Collection<KotlinFunction>
    get() = members()
        .filterIsInstance<KotlinFunction>()

/**
 * For a primitive Java class, returns its wrapper: int gives java.lang.Integer and void gives
 * java.lang.Void. Any non-primitive class is returned unchanged.
 */
val KotlinClass.javaObjectType: Class<*>
    get() {
        val clazz = (this as ClassBasedDeclarationContainer).jClass()

        return if (!clazz.isPrimitive) {
            clazz
        } else when (clazz.name) {
            "boolean" -> Boolean::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.javaObjectType
            else -> clazz
        }
    }

/**
 * Works the other way from javaObjectType. A primitive class is returned as is, and a wrapper maps
 * to its primitive, for example java.lang.Integer gives int. Any other class gives null.
 * Boolean::class.java here is the primitive boolean.
 */
val KotlinClass.primitiveType: Class<*>?
    get() {
        val clazz = (this as ClassBasedDeclarationContainer).jClass()

        return if (clazz.isPrimitive) clazz else when (clazz.name) {
            "java.lang.Boolean" -> Boolean::class.java
            "java.lang.Byte" -> Byte::class.java
            "java.lang.Character" -> Char::class.java
            "java.lang.Short" -> Short::class.java
            "java.lang.Integer" -> Int::class.java
            "java.lang.Float" -> Float::class.java
            "java.lang.Long" -> Long::class.java
            "java.lang.Double" -> Double::class.java
            "java.lang.Void" -> Void.TYPE
            else -> null
        }
    }

/**
 * Reads nonStaticMembers through the KotlinClassImpl data, so any other KotlinClass implementation
 * throws on the cast.
 */
val KotlinClass.nonStaticMembers: Collection<KotlinCallable>
    get() {
        val members = (this as KotlinClassImpl<*>)
            .data.invoke().nonStaticMembers.invoke()

        // Keeps only JavaMethodFunction members whose descriptor().extensionReceiverParameter() is null.
        return members.filter {
            val container = it.descriptor().extensionReceiverParameter()
            container == null && it is JavaMethodFunction
        }
    }

@CalledFromJava
fun findOptinView(
    aOptinName: String,
    activity: WhiteLabelMainActivity?,
    view: View,
): OptinField? {

    // A null activity, or any null link in this chain, counts as the setting being off.
    val heronEnabled = activity?.whiteLabelApplication?.appCache?.getSettings()?.isHeronEnabled() ?: false

    // With the setting on, the OptinItemView children of scroll_view_child are searched. Otherwise
    // the OptinCardView children of card_view_layout are searched.
    return if (heronEnabled) {
        val scrollViewChild = view.findViewById<ViewGroup>(R.id.scroll_view_child)
        if (scrollViewChild != null) {
            for (i in 0 until scrollViewChild.childCount) {
                val child = scrollViewChild.getChildAt(i)
                if (child is OptinItemView) {
                    val tag = child.tag
                    // The tag is compared with equals, and only direct children are scanned, so
                    // nested views are never found. The first matching child is returned.
                    if (tag == aOptinName) {
                        return child
                    }
                }
            }
        }
        // Also reached when the container is not in the view, or when no child matches.
        null
    } else {
        val cardViewLayout = view.findViewById<ViewGroup>(R.id.card_view_layout)
        if (cardViewLayout != null) {
            for (i in 0 until cardViewLayout.childCount) {
                val child = cardViewLayout.getChildAt(i)
                if (child is OptinCardView) {
                    val tag = child.tag
                    if (tag == aOptinName) {
                        return child
                    }
                }
            }
        }
        null
    }
}

/**
 * Returns value as a non-null T, or throws IllegalArgumentException naming the argument, for
 * example "uri may not be null".
 */
fun <T> checkArgumentNotNull(value: T?, name: String): T {
    if (value == null) {
        throw IllegalArgumentException("$name may not be null")
    }
    return value
}

fun LazyJavaResolverContext.createLazyAnnotations(annotationsOwner: JavaAnnotationOwner): Annotations =
    LazyJavaAnnotations(this, annotationsOwner, false)

/**
 * Like substituteTypeParameters without change tracking, except that a failed bound substitution
 * throws AssertionError instead of returning null.
 */
fun substituteOrThrow(
    typeParameters: List<TypeParameterDescriptor>,
    originalSubstitution: TypeSubstitution,
    newContainingDeclaration: DeclarationDescriptor,
    result: MutableList<in AbstractTypeParameterDescriptor>,
): TypeSubstitutor =
    substituteTypeParameters(typeParameters, originalSubstitution, newContainingDeclaration, result, null)
        ?: throw AssertionError("Substitution failed")

/**
 * Creates one new parameter per input on newContainingDeclaration, keeping its name, variance,
 * reified flag and index, and appends them to result in order. It returns a substitutor that
 * applies originalSubstitution, then replaces each old parameter with its copy. It returns null if
 * any bound fails to substitute, and by then result is already filled. When changed is given,
 * changed[0] is set to true if any bound comes out as a different object, and it is never reset to
 * false.
 */
fun substituteTypeParameters(
    typeParameters: List<TypeParameterDescriptor>,
    originalSubstitution: TypeSubstitution,
    newContainingDeclaration: DeclarationDescriptor,
    result: MutableList<in AbstractTypeParameterDescriptor>,
    changed: BooleanArray?,
): TypeSubstitutor? {
    val substitution = HashMap<Any?, TypeProjection>()
    val mapping = HashMap<TypeParameterDescriptor, AbstractTypeParameterDescriptor>()

    // The substitution map is complete before the second loop uses it, so a bound that refers to
    // any parameter in the list, earlier or later, is rewritten to the new copy.
    for ((index, parameter) in typeParameters.withIndex()) {
        val substitutedParameter = TypeParameterDescriptorImpl.createForFurtherModification(
            newContainingDeclaration,
            parameter.annotations(),
            parameter.isReified(),
            parameter.variance(),
            parameter.name,
            index,
            parameter.source(),
        )

        substitution[parameter.typeConstructor()] =
            TypeProjection(substitutedParameter.defaultType())

        mapping[parameter] = substitutedParameter
        result.add(substitutedParameter)
    }

    val typeSubstitution = TypeConstructorSubstitution(substitution, false)

    // Both chains end in typeSubstitution. They differ only in the first step, where
    // originalSubstitution is used as is or wrapped in DelegatedTypeSubstitution.
    val substitutor = TypeSubstitutor.createChainedSubstitutor(
        originalSubstitution,
        typeSubstitution,
    )

    val inBoundSubstitutor = TypeSubstitutor.createChainedSubstitutor(
        DelegatedTypeSubstitution(originalSubstitution),
        typeSubstitution,
    )

    for (parameter in typeParameters) {
        // The first loop put every parameter in mapping, so getValue finds each one. If the list
        // has a duplicate parameter, it maps to its last copy.
        val substitutedParameter = mapping.getValue(parameter) as TypeParameterDescriptorImpl

        parameter.upperBounds.forEach {
            val isSelfType = it.typeConstructor().classifier().let { classifier ->
                classifier is TypeParameterDescriptor && TypeParameterUtils.hasRecursiveBounds(classifier, null, null)
            }

            // Bounds whose classifier passes the hasRecursiveBounds check use the plain substitutor. All
            // others use the one built from DelegatedTypeSubstitution.
            val substitutedBound = (if (isSelfType) substitutor else inBoundSubstitutor)
                .substitute(it, Variance.OUT_VARIANCE)
                ?: return null

            // The comparison is by reference, so a bound rebuilt as an equal but new object still
            // counts as changed.
            if (substitutedBound !== it && changed != null) {
                changed[0] = true
            }

            substitutedParameter.addUpperBound(substitutedBound)
        }

        // The parameter is marked initialized, with final bounds, only after all of its bounds are
        // added.
        substitutedParameter.setInitialized()
        substitutedParameter.boundsFinal = true
    }

    return substitutor
}

/**
 * Never returns null: a null list gives an empty list. Otherwise it returns a new list of the
 * sites that are not hidden, in their original order.
 */
fun filterVisibleSites(sites: List<Site>?): List<Site> {
    val visibleSites = ArrayList<Site>()
    if (sites != null) {
        for (site in sites) {
            if (!site.isHidden) {
                visibleSites.add(site)
            }
        }
    }
    return visibleSites
}

fun UnwrappedType.wrapWithAbbreviation(abbreviation: KotlinType?): UnwrappedType = when {
    // TypeWithEnhancement is unwrapped first, so the null and equality checks apply to origin().
    this is TypeWithEnhancement -> origin().wrapWithAbbreviation(abbreviation)
    // An abbreviation equal to the type adds nothing, so the type comes back without a wrapper.
    abbreviation == null || abbreviation == this -> this
    // Simple and flexible types get their matching enhancement wrapper. Any other UnwrappedType
    // throws NoWhenBranchMatchedException.
    this is SimpleType -> SimpleTypeWithEnhancement(this, abbreviation)
    this is FlexibleType -> FlexibleTypeWithEnhancement(this, abbreviation)
    else -> throw NoWhenBranchMatchedException()
}

/**
 * Null for any type that is not a TypeWithEnhancement.
 */
val KotlinType.abbreviatedType: KotlinType?
    get() = (this as? TypeWithEnhancement)?.enhancement()

val KotlinClass.jClass: Class<*>
    get() = (this as ClassBasedDeclarationContainer).jClass()

val Class<*>.kotlinClass: KotlinClass
    get() = Reflection.getOrCreateKotlinClass(this)

/**
 * Carries origin's abbreviation onto this type. When origin has none, an enhanced receiver comes
 * back as its origin() and any other receiver comes back unchanged.
 */
fun UnwrappedType.inheritAbbreviation(origin: KotlinType): UnwrappedType =
    wrapWithAbbreviation(origin.abbreviatedType)

/**
 * False only for the value 3.
 */
@Suppress("unused")
val Int.isNonSpecialKind: Boolean
    get() = this != 3
