/*
 * Builds web view clients for hero tiles. When a page finishes, the placeholder picture is hidden.
 * A link to any url other than the tile's own is opened by another app through an ACTION_VIEW
 * intent instead of in the web view. Both shouldOverrideUrlLoading variants go through
 * openOutside, so the older and newer callbacks behave alike.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * Web view clients of hero tiles: the placeholder picture shows until the page has loaded, and
 * links away from the tile's page open in the browser.
 */
public final class WebViewClientFactory {
    private WebViewClientFactory() {
    }

    public static WebViewClient createWebViewClient(final Context context, final String url, final ImageView placeholder) {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                super.onPageFinished(view, loaded);
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                return openOutside(Uri.parse(target));
            }

            private boolean openOutside(Uri target) {
                if (target == null || (url != null && target.toString().equals(url))) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    // Starting an activity from a context that is not an activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // When no app can open the link, the web view loads it itself.
                    return false;
                }
            }
        };
    }
}
