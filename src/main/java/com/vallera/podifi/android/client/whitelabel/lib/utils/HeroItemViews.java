package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.sdk.model.HeroImage;

/**
 * Binding of the hero carousel's items.
 */
public final class HeroItemViews {
    private HeroItemViews() {
    }

    /** The image is described by the title of the screen it opens. */
    public static void bindHeroImage(ImageView imageView, HeroImage heroImage) {
        if (imageView != null && heroImage != null && heroImage.getScreenTitle() != null) {
            imageView.setContentDescription(heroImage.getScreenTitle());
        }
    }

    /** A web view tile of the hero screen. */
    public static View inflateWebViewItem(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_heroimages_webview_item, parent, false);
    }
}
