package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * Web view clients of the hero carousel; see {@link WebViewClientFactory}.
 */
public final class HeroWebViewClientFactory {
    private HeroWebViewClientFactory() {
    }

    public static WebViewClient create(Context context, String url, ImageView placeholder) {
        return WebViewClientFactory.createWebViewClient(context, url, placeholder);
    }
}
