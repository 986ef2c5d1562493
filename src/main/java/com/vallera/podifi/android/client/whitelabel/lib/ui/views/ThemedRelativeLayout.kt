package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A RelativeLayout of the themed views (subclasses colour themselves from the app theme).
 */
open class ThemedRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs)
