/*
 * Closes the main activity's top card, then reports a cancel to the confirmation listener when the
 * panel's left button is tapped. The activity is held weakly, so this listener does not keep it
 * alive.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.view.View;

import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener;

import java.lang.ref.WeakReference;

/** The left (cancel) button of the notification panel: closes the panel and tells the listener. */
public final class NotificationLeftButtonListener implements View.OnClickListener {

    public final WeakReference<WhiteLabelMainActivity> activityRef;
    public final ConfirmationListener listener;

    public NotificationLeftButtonListener(WhiteLabelMainActivity activity, ConfirmationListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // Null once the activity has been collected; the panel is then left alone, but onCancel
        // still runs.
        WhiteLabelMainActivity activity = activityRef.get();
        if (activity != null) {
            activity.hideTopCard();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }
}
