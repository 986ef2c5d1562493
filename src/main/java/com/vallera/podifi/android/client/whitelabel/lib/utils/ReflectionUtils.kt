package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.View
import android.view.ViewGroup
import app.ui.content.OptinCardView
import app.ui.content.OptinField
import app.ui.content.OptinItemView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.sdk.model.Site
import tj.a0

fun mapType(type: a0): vi.h_2 =
    w2.a_2.j0(type, vi.q.k, ak.b_2.b_4) as vi.h_2

/**
 * Builds "name(params)return": the name part, then the mapped parameter types in parentheses, then
 * the return part; either end can be left out with the flags.
 */
fun buildMethodSignature(
    descriptor: ei.v_2,
    withReturnType: Boolean = true,
    withName: Boolean = true,
): String {
    val stringBuilder = StringBuilder()

    if (withName) {
        // ei.j_2 descriptors always use "<init>" as their name, whatever descriptor.name holds.
        val methodName = when (descriptor) {
            is ei.j_2 -> "<init>"
            else -> descriptor.name.m()
        }
        stringBuilder.append(methodName)
    }

    stringBuilder.append("(")
    // When s0() is present, its type is written before the regular parameters, so it takes the
    // first slot in the parentheses.
    descriptor.s0()?.let {
        stringBuilder.append(mapType(it.type))
    }
    descriptor.l().forEach {
        stringBuilder.append(mapType(it.type))
    }
    stringBuilder.append(")")

    if (withReturnType) {
        // ei.j_2 always ends in "V". Others end in "V" only when all three checks on f() pass, and
        // otherwise end in the mapped f() type. Throws if f() is null on either branch.
        if (descriptor is ei.j_2 ||
            (bi.f.P(descriptor.f()!!) && !tj.g1_2.g(descriptor.f()!!) && descriptor !is ei.n0_2)
        ) {
            stringBuilder.append("V")
        } else {
            stringBuilder.append(mapType(descriptor.f()!!))
        }
    }

    return stringBuilder.toString()
}

/**
 * Returns null unless the owner is an ei.e_2 whose name fails the e check and a() is an ei.s0_2.
 */
fun ei.a_2.getMappedSignature(): String? {
    if (fj.g_2.r(this)) {
        return null
    }

    val owner = b_5() as? ei.e_2 ?: return null

    if (owner.name.e) {
        return null
    }

    val method = a() as? ei.s0_2 ?: return null

    return z9.v0_2.X0(owner, buildMethodSignature(method, true, true))
}

@Suppress("unused")
fun Annotation.getAnnotationClass(): vh.d_2 =
    ph.x_2.a((this as java.lang.annotation.Annotation).annotationType())

val vh.d_2.superclassOrNull: vh.d_2?
    get() = l().firstOrNull { (it as yh.l_2<*>).w().F() }

val vh.d_2.functions: Collection<vh.g_2>
    get() = y()
        .filterIsInstance<vh.g_2>()

/**
 * Primitive classes become their boxed counterparts, for example int gives java.lang.Integer.
 * Non-primitive classes come back unchanged.
 */
val vh.d_2.javaObjectType: Class<*>
    get() {
        val clazz = (this as ph.c_2).o()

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
 * This reverses javaObjectType: wrapper names give the primitive class, and java.lang.Void gives
 * Void.TYPE. Any other non-primitive class gives null.
 */
val vh.d_2.primitiveType: Class<*>?
    get() {
        val clazz = (this as ph.c_2).o()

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

val vh.d_2.nonStaticMembers: Collection<yh.e_2>
    get() {
        val members = (this as yh.l_2<*>)
            .n.invoke().o.invoke() as Collection<yh.e_2>

        // Keeps only vh.m_2 members whose E().s0() is null.
        return members.filter {
            val container = it.E().s0()
            container == null && it is vh.m_2
        }
    }

@nh.b_2
fun findOptinView(
    aOptinName: String,
    activity: WhiteLabelMainActivity?,
    view: View,
): OptinField? {

    // A null activity, or a null anywhere in this chain, counts as disabled, so the card layout is
    // searched.
    val heronEnabled = activity?.whiteLabelApplication?.appCache?.getAppSettings()?.isHeronEnabled() ?: false

    return if (heronEnabled) {
        val scrollViewChild = view.findViewById<ViewGroup>(R.id.scroll_view_child)
        if (scrollViewChild != null) {
            // Only direct children are scanned, and the first one whose tag equals aOptinName is
            // returned. A missing container gives null.
            for (i in 0 until scrollViewChild.childCount) {
                val child = scrollViewChild.getChildAt(i)
                if (child is OptinItemView) {
                    val tag = child.tag
                    if (tag == aOptinName) {
                        return child
                    }
                }
            }
        }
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

fun <T> checkArgumentNotNull(value: T?, name: String): T {
    if (value == null) {
        throw IllegalArgumentException("$name may not be null")
    }
    return value
}

fun z9.l0_2.createLazyAnnotations(annotationsOwner: ti.d_2): fi.h_2 =
    pi.e_2(this, annotationsOwner, false)

fun substituteOrThrow(
    typeParameters: List<ei.y0_2>,
    originalSubstitution: tj.c1_2,
    newContainingDeclaration: ei.k_2,
    result: MutableList<in hi.k_2>,
): tj.f1_2 =
    substituteTypeParameters(typeParameters, originalSubstitution, newContainingDeclaration, result, null)
        ?: throw AssertionError("Substitution failed")

/**
 * Every new parameter is created before any bound is substituted, so bounds that refer to other
 * parameters in the list resolve. On failure this returns null, but result already holds the new
 * parameters.
 */
fun substituteTypeParameters(
    typeParameters: List<ei.y0_2>,
    originalSubstitution: tj.c1_2,
    newContainingDeclaration: ei.k_2,
    result: MutableList<in hi.k_2>,
    changed: BooleanArray?,
): tj.f1_2? {
    val substitution = HashMap<Any?, tj.b1_2>()
    val mapping = HashMap<ei.y0_2, hi.k_2>()

    for ((index, parameter) in typeParameters.withIndex()) {
        val substitutedParameter = hi.q0_2.X0(
            newContainingDeclaration,
            parameter.n(),
            parameter.L(),
            parameter.U(),
            parameter.name,
            index,
            parameter.o0(),
        )

        substitution[parameter.p()] =
            tj.b1_2(substitutedParameter.y())

        mapping[parameter] = substitutedParameter
        result.add(substitutedParameter)
    }

    val typeSubstitution = tj.x0_2(substitution, false)

    val substitutor = tj.f1_2.f(
        originalSubstitution,
        typeSubstitution,
    )

    val inBoundSubstitutor = tj.f1_2.f(
        tj.d1_2(originalSubstitution),
        typeSubstitution,
    )

    for (parameter in typeParameters) {
        val substitutedParameter = mapping.getValue(parameter) as hi.q0_2

        parameter.upperBounds.forEach {
            val isSelfType = it.V0().d().let { classifier ->
                classifier is ei.y0_2 && hf.c_2.n(classifier, null, null)
            }

            // Bounds whose classifier passes the hf.c_2.n check use the plain substitutor. All
            // others use the one built from tj.d1_2.
            val substitutedBound = (if (isSelfType) substitutor else inBoundSubstitutor)
                .k(it, tj.j1.OUT_VARIANCE)
                ?: return null

            // Compared by identity, so any new bound instance sets changed[0].
            if (substitutedBound !== it && changed != null) {
                changed[0] = true
            }

            substitutedParameter.V0(substitutedBound)
        }

        // Runs only after every bound of this parameter has been added.
        substitutedParameter.W0()
        substitutedParameter.E = true
    }

    return substitutor
}

/**
 * A null list gives an empty list. Order is kept, and the input is never modified.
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

fun tj.i1_2.wrapWithAbbreviation(abbreviation: a0?): tj.i1_2 = when {
    // tj.h1_2 is unwrapped first, so the null and equality checks apply to N0().
    this is tj.h1_2 -> N0().wrapWithAbbreviation(abbreviation)
    abbreviation == null || abbreviation == this -> this
    this is tj.h0_2 -> tj.k0_2(this, abbreviation)
    this is tj.u_2 -> tj.w_2(this, abbreviation)
    else -> throw NoWhenBranchMatchedException()
}

val a0.abbreviatedType: a0?
    get() = (this as? tj.h1_2)?.P()

val vh.d_2.jClass: Class<*>
    get() = (this as ph.c_2).o()

val Class<*>.kotlinClass: vh.d_2
    get() = ph.x_2.a(this)

fun tj.i1_2.inheritAbbreviation(origin: a0): tj.i1_2 =
    wrapWithAbbreviation(origin.abbreviatedType)

/**
 * False only for the value 3.
 */
@Suppress("unused")
val Int.isNonSpecialKind: Boolean
    get() = this != 3
