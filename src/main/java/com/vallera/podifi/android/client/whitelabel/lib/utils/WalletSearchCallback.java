package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.SearchResultMessage;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Loads a hero web page whose URL asks for the wallet: once the wallet search answers, "${wallet}"
 * in the URL is replaced by the wallet's cards (name, barcode, image) as URL-encoded JSON, and the
 * page is loaded (by GET or POST, see HeroImageUtils.loadUrlWithPost). Without a wallet the list
 * is empty.
 */
public final class WalletSearchCallback implements MessageListener<Object> {
    public static final String WALLET_PLACEHOLDER = "${wallet}";

    private final String imageUrl;
    private final WebView webView;
    private final boolean isPost;

    public WalletSearchCallback(String imageUrl, WebView webView, boolean isPost) {
        this.imageUrl = imageUrl;
        this.webView = webView;
        this.isPost = isPost;
    }

    @Override
    public void onMessage(Object message) {
        List<HeroImageUtils.WalletItem> items = new ArrayList<>();
        if (message instanceof SearchResultMessage) {
            SearchResultMessage result = (SearchResultMessage) message;
            if (result.getType() == SearchResultMessage.Type.SUCCESS && result.getResult() != null
                    && result.getResult().getWallet() != null) {
                for (Object item : result.getResult().getWallet()) {
                    if (item != null) {
                        items.add(new HeroImageUtils.WalletItem(DisplayableCard.from(item)));
                    }
                }
            }
        }
        String json;
        try {
            json = JsonUtils.objectMapper.writeValueAsString(items);
        } catch (Exception e) {
            Timber.e(e, "Could not write the wallet as JSON");
            json = "[]";
        }
        final String url = imageUrl.replace(WALLET_PLACEHOLDER, HeroImageUtils.urlEncode(json));
        new Handler(Looper.getMainLooper()).post(() -> HeroImageUtils.loadUrlWithPost(webView, url, isPost));
    }
}
