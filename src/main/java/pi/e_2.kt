package pi

/**
 * The annotations of a Java element ([owner]), read only when asked for, in the resolution
 * context [context]; [areDeclarationAnnotations] tells whether they belong to a declaration.
 */
class e_2(
    @JvmField val context: z9.l0_2,
    @JvmField val owner: ti.d_2,
    @JvmField val areDeclarationAnnotations: Boolean,
) : fi.h_2
