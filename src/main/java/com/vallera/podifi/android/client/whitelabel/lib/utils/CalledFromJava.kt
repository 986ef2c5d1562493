package com.vallera.podifi.android.client.whitelabel.lib.utils

/** Marks a function that the app's Java code calls. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class CalledFromJava
