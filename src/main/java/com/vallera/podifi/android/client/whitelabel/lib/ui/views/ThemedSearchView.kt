/*
 * SearchView that has ThemeHelper read its XML attributes at construction and, once attached,
 * applies the helper's text style to the inner search_src_text field if that view is found.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.imocarwash.belux.R
import app.ui.content.ThemeHelper

class ThemedSearchView(context: Context, attrs: AttributeSet): SearchView(context, attrs) {

    val helper = ThemeHelper(context)


    init {
        helper.setup(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<TextView>(R.id.search_src_text)?.let(helper::applyTextStyle)
    }
}
