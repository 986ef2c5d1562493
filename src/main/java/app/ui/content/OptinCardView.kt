package app.ui.content

import android.content.Context
import androidx.cardview.widget.CardView
import com.vallera.podifi.android.client.whitelabel.lib.model.Optin

/**
 * The optin field of the card layout: an [OptinItemView] on a card. The tag is the optin name, as
 * findOptinView expects.
 */
class OptinCardView(context: Context, optin: Optin, private val item: OptinItemView = OptinItemView(context, optin)) :
    CardView(context), OptinField by item {

    init {
        addView(item)
        tag = optin.name
    }
}
