package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * Web view clients of hero grid tiles; see {@link WebViewClientFactory}.
 */
public final class RequestConstants {
    private RequestConstants() {
    }

    public static WebViewClient createWebViewClient(Context context, String url, ImageView placeholder) {
        return WebViewClientFactory.createWebViewClient(context, url, placeholder);
    }
}
