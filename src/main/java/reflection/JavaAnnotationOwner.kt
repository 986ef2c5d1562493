package reflection

/** A Java element that can carry annotations. */
interface JavaAnnotationOwner
