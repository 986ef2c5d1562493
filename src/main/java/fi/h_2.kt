package fi

/** The annotations of a declaration. */
interface h_2
