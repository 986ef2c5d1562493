/*
 * Shows a detail screen's header picture by loading the url through Glide into the holder's image
 * view, or hides its container when there is nothing to load.
 */
package app.binding

import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeaderViewHolder

/** Binds the picture at the top of a detail screen, sent with the app's user agent. */
object HeaderBinder {
    @JvmStatic
    fun bind(holder: HeaderViewHolder?, imageUrl: String?, fragment: Fragment, userAgent: String?) {
        if (holder == null) return
        val image = holder.headerImage ?: return
        // With no url, or with the fragment not added, the container is hidden instead of starting
        // a load.
        if (imageUrl.isNullOrEmpty() || !fragment.isAdded) {
            holder.imageContainer?.visibility = View.GONE
            return
        }
        holder.imageContainer?.visibility = View.VISIBLE
        val headers = LazyHeaders.Builder()
        // A null or empty agent adds no header of its own, so the builder's default headers are
        // sent.
        if (!userAgent.isNullOrEmpty()) {
            headers.setHeader("User-Agent", userAgent)
        }
        Glide.with(fragment).load(GlideUrl(imageUrl, headers.build())).into(image)
    }
}
