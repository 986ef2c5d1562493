package imaging

import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageViewHolder

/** Binds a card's picture into an image row of a detail screen. */
object ImageCardBinder {
    /**
     * Loads the image into the row and returns the row; with no image the row is hidden and null
     * is returned (the row then takes no clicks).
     */
    @JvmStatic
    fun bind(holder: ImageViewHolder, imageUrl: String?, fragment: Fragment, imageLoader: Any?): ImageViewHolder? {
        if (imageUrl.isNullOrEmpty() || !fragment.isAdded) {
            holder.itemView.visibility = View.GONE
            return null
        }
        holder.itemView.visibility = View.VISIBLE
        Glide.with(fragment).load(imageUrl).into(holder.imageView)
        return holder
    }
}
