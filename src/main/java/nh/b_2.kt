package nh

/** Marks a function that the app's Java code calls. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class b_2
