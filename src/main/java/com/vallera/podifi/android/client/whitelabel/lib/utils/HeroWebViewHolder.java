/*
 * Holds the web view of one hero tile together with a placeholder image and a verification view,
 * all looked up once from the item layout.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;

/**
 * View holder for hero web view elements.
 *
 */
public final class HeroWebViewHolder extends RecyclerView.ViewHolder {
    public final WebView webView;
    public final ImageView placeholder;
    public final View verificationView;

    public HeroWebViewHolder(final View itemView) {
        super(itemView);
        placeholder = itemView.findViewById(R.id.fragment_heroimages_webview_tile_placeholder);
        webView = itemView.findViewById(R.id.fragment_heroimages_webview_tile);
        verificationView = itemView.findViewById(R.id.verification_view);
    }
}
