package ti

/** A Java element that can carry annotations. */
interface d_2
