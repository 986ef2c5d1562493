/*
 * Shows a message and a button-styled text view inflated from banner_view, tinting both with a
 * theme colour chosen by the bannerColorKey XML attribute. The constructor inflates the layout and
 * looks up the two views, then runs setup, which reads the attribute and looks the colour up in
 * the application's cached theme configuration. Callers then set the message, button text and
 * click listener through the open accessors, which read and write the inflated views directly.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication

open class BannerView(context: Context, attrs: AttributeSet): ThemedRelativeLayout(context, attrs) {

  // PRIVATE PROPERTY(S)
  private val messageView: TextView
  private val buttonView: TextView

  // INITIALIZER
  init {
    messageView = View.inflate(context, R.layout.banner_view, this).findViewById(R.id.banner_view_text)
    // The button is looked up on this view, so this must come after the inflate call has attached
    // the layout.
    buttonView = findViewById(R.id.banner_view_button)

    setup(attrs)
  }

  // PRIVATE METHOD(S)
  private fun setup(attrs: AttributeSet) {
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView)

    // The bannerColorKey attribute is read as a theme color key. If no color is found, the
    // layout's text colors are kept.
    val colorKey: String? = typedArray.getString(R.styleable.BannerView_bannerColorKey)
    // The cast requires the application to be a WhiteLabelApplication, or it throws.
    val cache = (context.applicationContext as WhiteLabelApplication).appCache

    val color: Int? = cache.configuration.themeHolder.getColour(colorKey)
    if (color != null) {
      messageView.setTextColor(color)
      buttonView.setTextColor(color)
    }

    typedArray.recycle()
  }

  // PUBLIC ACCESSOR(S)
  fun getTextView(): TextView = messageView

  fun getButtonView(): TextView = buttonView

  open var messageText: String
    set(txt) {
      messageView.text = txt
    }
    get() = messageView.text.toString()

  open fun setButtonOnClickListener(listener: View.OnClickListener) {
    buttonView.setOnClickListener(listener)
  }

  open var buttonText: String
    set(txt) {
      buttonView.text = txt
    }
    get() = buttonView.text.toString()
}
