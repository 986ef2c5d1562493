package reflection

/**
 * The annotations of a Java element ([owner]), read only when asked for, in the resolution
 * context [context]; [areDeclarationAnnotations] tells whether they belong to a declaration.
 */
class LazyJavaAnnotations(
    @JvmField val context: LazyJavaResolverContext,
    @JvmField val owner: JavaAnnotationOwner,
    @JvmField val areDeclarationAnnotations: Boolean,
) : Annotations
