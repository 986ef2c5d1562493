package app.ui.content

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import java.lang.ref.WeakReference

/**
 * Gives the themed views the brand colours of the app's [ThemeHolder]. The context is held weakly
 * so a helper never keeps its view's activity alive.
 */
class ThemeHelper(context: Context) {

    val contextRef: WeakReference<Context> = WeakReference(context)

    private var themeHolder: ThemeHolder? = null

    /**
     * Looks up the theme for the view being built. The attributes carry nothing the helper reads;
     * the colours come from the server's theme.
     */
    fun setup(attrs: AttributeSet?) {
        themeHolder = (contextRef.get()?.applicationContext as? WhiteLabelApplication)?.appCache?.configuration?.themeHolder
    }

    /** The theme colour, or black while no theme is available. */
    fun resolveColor(color: ThemeHolder.ThemeColor): Int {
        if (themeHolder == null) setup(null)
        return themeHolder?.getColour(color) ?: Color.BLACK
    }

    fun applyBackground(view: View, color: Int) {
        view.setBackgroundColor(color)
    }

    /** Text in the action bar colour, and its hint in the same colour at half opacity. */
    fun applyTextStyle(textView: TextView) {
        val color = resolveColor(ThemeHolder.ThemeColor.actionBarText)
        textView.setTextColor(color)
        textView.setHintTextColor(Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color)))
    }
}
