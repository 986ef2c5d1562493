package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import java.lang.ref.WeakReference;

/**
 * Retries the pending deep link 100 ms later, with 100 ms less of the waiting budget, until the
 * app has loaded enough to forward it.
 */
public final class DeepLinkRetryRunnable implements Runnable {

    public final WeakReference<WhiteLabelMainActivity> activityRef;
    public final int delay;

    public DeepLinkRetryRunnable(WhiteLabelMainActivity activity, int delay) {
        this.activityRef = new WeakReference<>(activity);
        this.delay = delay;
    }

    @Override
    public final void run() {
        WhiteLabelMainActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.handleDeepLink(activity.pendingUri, delay - 100);
        }
    }
}
