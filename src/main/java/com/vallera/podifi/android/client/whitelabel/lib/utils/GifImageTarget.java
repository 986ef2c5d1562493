/*
 * Glide target for an animated GIF in a notification's big picture frame. When the GIF loads, it
 * sizes the frame to the parent's width with a height that keeps the GIF's intrinsic aspect ratio,
 * shows it in the image view, reveals the container and starts the animation; a failure or clear
 * is only logged.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.imocarwash.belux.R;

import timber.log.Timber;

public final class GifImageTarget extends CustomTarget<GifDrawable> {
    public final String url;
    public final View container;
    public final View parentView;
    public final ImageView imageView;

    public GifImageTarget(final String url, final View container, final View parentView, final ImageView imageView) {
        this.url = url;
        this.container = container;
        this.parentView = parentView;
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(final GifDrawable resource, final Transition<? super GifDrawable> transition) {
        // Intrinsic sizes are used because a drawable has no bitmap dimensions; example: 400×300
        // gives about 1.33, so a 1080 px parent yields a height of 810.
        final double aspectRatio = resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
        ViewGroup.LayoutParams layoutParams = container.findViewById(R.id.notification_big_picture_image_frame).getLayoutParams();
        layoutParams.width = parentView.getWidth();
        layoutParams.height = (int) (layoutParams.width / aspectRatio);
        imageView.setImageDrawable(resource);
        container.setVisibility(View.VISIBLE);
        // Started only after the drawable is attached and the container is visible, so the
        // animation runs in the shown view.
        resource.start();
    }

    @Override
    public void onLoadFailed(final Drawable errorDrawable) {
        Timber.w("Load failed for gif at url: %s", url);
    }

    @Override
    public void onLoadCleared(final Drawable placeholder) {
        Timber.w("Load cleared for gif at url: %s", url);
    }
}
