/*
 * Holds a context and a font resource, and builds the typeface once, on the first getTypeface
 * call, through TypefaceInitializer.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Context
import android.graphics.Typeface
import com.imocarwash.belux.R

internal class TypefaceHolder(
    val context: Context,
    val fontResId: Int = R.font.custom_font,
) {
    /**
     * The JVM name keeps this getter from clashing with getTypeface().
     */
    @get:JvmName("lazyTypeface")
    private val typeface by lazy(TypefaceInitializer(this))

    fun getTypeface(): Typeface = typeface
}
