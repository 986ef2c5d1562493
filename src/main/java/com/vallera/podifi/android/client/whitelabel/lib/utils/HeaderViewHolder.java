/*
 * Holds the views of a header row, namely its text label, its image and the image's container, so
 * that binding code can reach them without searching the item view again.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;

public final class HeaderViewHolder extends ImageViewHolder {

    public TextView headerText;
    public ImageView headerImage;
    public FrameLayout imageContainer;

    /**
     * Each lookup runs once, when the holder is built. A field is null if the inflated layout has
     * no view with that id.
     */
    public HeaderViewHolder(final View itemView) {
        super(itemView);
        headerImage = itemView.findViewById(R.id.header_image_view);
        headerText = itemView.findViewById(R.id.value_header_text_label);
        imageContainer = itemView.findViewById(R.id.viewholder_image_container);
    }
}
