package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Intent;

import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * App indexing through the screen-resource forwarder: an app-indexing URL
 * ({package}/{screen}/{resource}) opens like a deep link. No indexing service is part of this
 * build, so viewed sites are only logged.
 */
public class AppIndexingForwarder implements AppIndexingHelper {

    public final WeakReference<WhiteLabelMainActivity> activityRef;
    public final ScreenResourceForwarder forwarder;

    public AppIndexingForwarder(WhiteLabelMainActivity activity, ScreenResourceForwarder forwarder) {
        this.activityRef = new WeakReference<>(activity);
        this.forwarder = forwarder;
    }

    @Override
    public void forwardIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            forwarder.forwardUri(intent.getData());
        }
    }

    @Override
    public void trackSite(DisplayableCard site) {
        Timber.d("Site viewed: %s", site == null ? null : site.getKey());
    }

    /** Used when there is no forwarder: app-indexing URLs and views are ignored. */
    public static class NoOp implements AppIndexingHelper {

        @Override
        public void forwardIntent(Intent intent) {
        }

        @Override
        public void trackSite(DisplayableCard site) {
        }
    }
}
