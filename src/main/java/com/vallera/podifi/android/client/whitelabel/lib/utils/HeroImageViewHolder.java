/*
 * Holds the image view of one hero image tile, which HeroImageAdapter fills with the loaded
 * picture.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView;

/**
 * View holder for hero image tile elements.
 */
public final class HeroImageViewHolder extends RecyclerView.ViewHolder {
    public final AspectRatioPointedImageView image;
    public HeroImageViewHolder(final View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.fragment_heroimages_item_1fullsize_item1_scroller_item_iv_img);
    }
}
