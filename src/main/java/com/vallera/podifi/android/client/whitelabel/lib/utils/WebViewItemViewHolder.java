package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;

/**
 * Web page item of the hero carousel, with the picture shown while the page loads and the bar
 * asking for verification.
 */
public final class WebViewItemViewHolder extends RecyclerView.ViewHolder {
    public final WebView webView;
    public final ImageView verificationImageView;
    public final View verificationView;

    public WebViewItemViewHolder(View itemView) {
        super(itemView);
        webView = itemView.findViewById(R.id.fragment_heroimages_webview_tile);
        verificationImageView = itemView.findViewById(R.id.fragment_heroimages_webview_tile_placeholder);
        verificationView = itemView.findViewById(R.id.verification_view);
    }
}
