package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Checks, once the current screen is laid out, whether a lower dialog is already showing over
 * it; while one is, further start-up dialogs (such as the forced account update) are suppressed.
 */
public final class DialogCheckRunnable implements Runnable {

    public final WeakReference<WhiteLabelMainActivity> activityRef;
    public final WeakReference<View> viewRef;

    public DialogCheckRunnable(WhiteLabelMainActivity activity, View view) {
        this.activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public final void run() {
        WhiteLabelMainActivity activity = activityRef.get();
        View view = viewRef.get();
        if (activity != null && view != null && view.isShown() && activity.lowerDialogManager != null) {
            activity.dialogsSuppressed = activity.lowerDialogManager.getCurrentDialog() != null;
        }
    }
}
