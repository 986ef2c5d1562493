package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.imocarwash.belux.R

/**
 * The picture section of a detail screen (layout detail_image).
 */
open class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val imageView: ImageView = itemView.findViewById(R.id.header_image_view)
}
