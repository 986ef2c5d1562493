package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import java.lang.ref.WeakReference;

import model.ScreenResource;

/**
 * Waits half a second off the main thread, then asks the activity again to handle the push with
 * the remaining budget; the activity forwards it once it is resumed.
 */
public final class PushWaitRunnable implements Runnable {

    public final WeakReference<WhiteLabelMainActivity> activityRef;
    public final ScreenResource screenResource;
    public final long remaining;

    public PushWaitRunnable(WhiteLabelMainActivity activity, ScreenResource screenResource, long remaining) {
        this.activityRef = new WeakReference<>(activity);
        this.screenResource = screenResource;
        this.remaining = remaining;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        WhiteLabelMainActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.handlePushWithDelay(screenResource, remaining);
        }
    }
}
