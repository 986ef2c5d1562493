package reflection

/** The annotations of a declaration. */
interface Annotations
