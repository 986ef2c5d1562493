/*
 * Glide target for a notification's big picture bitmap. Once the image loads, it sizes the picture
 * frame inside the container to the parent's width, with a height that keeps the image's aspect
 * ratio, sets the bitmap and reveals the container; a failure or clear is only logged and leaves
 * the views as they were.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.imocarwash.belux.R;

import timber.log.Timber;

public final class BitmapImageTarget extends CustomTarget<Bitmap> {
    public final String url;
    public final View container;
    public final View parentView;
    public final ImageView imageView;

    public BitmapImageTarget(final String url, final View container, final View parentView, final ImageView imageView) {
        this.url = url;
        this.container = container;
        this.parentView = parentView;
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
        // The float cast avoids integer division. Example: an 800×400 bitmap gives a ratio of 2.0,
        // so with a parent 1080 px wide the frame becomes 1080×540.
        final double aspectRatio = resource.getWidth() / (float) resource.getHeight();
        ViewGroup.LayoutParams layoutParams = container.findViewById(R.id.notification_big_picture_image_frame).getLayoutParams();
        layoutParams.width = parentView.getWidth();
        layoutParams.height = (int) (layoutParams.width / aspectRatio);
        imageView.setImageBitmap(resource);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed(final Drawable errorDrawable) {
        Timber.w("Load failed for bitmap at url: %s", url);
    }

    @Override
    public void onLoadCleared(final Drawable placeholder) {
        Timber.w("Load cleared for bitmap at url: %s", url);
    }
}
