package com.vallera.podifi.android.client.whitelabel.lib.utils;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.lang.ref.WeakReference;

import app.messages.ServerSyncListener;

/**
 * Brings a signed-in consumer's account and wallet up to date with the server: at start and
 * after the account was changed elsewhere.
 */
public final class SyncHelper {

    public final WeakReference<WhiteLabelMainActivity> activityRef;

    public SyncHelper(WhiteLabelMainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void refresh() {
        WhiteLabelMainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        WhiteLabelApplication application = activity.getWhiteLabelApplication();
        if (application.getConsumer() != null) {
            application.sdk.syncWithServer(new ServerSyncListener(application));
        }
    }
}
