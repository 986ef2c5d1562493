/*
 * Holds the picture view of one hero carousel item. It is looked up once, when the holder is made,
 * so each later bind reuses it.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;

/**
 * Picture item of the hero carousel.
 */
public final class ImageItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;

    public ImageItemViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.fragment_heroimages_item_1fullsize_item1_scroller_item_iv_img);
    }
}
