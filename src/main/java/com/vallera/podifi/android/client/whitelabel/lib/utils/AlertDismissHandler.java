package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * Given to a lower notification card so that, when the card closes, its tag is removed from the
 * manager and the main content is shown again.
 */
public class AlertDismissHandler {
    public final AlertManager manager;

    public AlertDismissHandler(AlertManager manager) {
        this.manager = manager;
    }

    public void onDismissed(String tag) {
        manager.removeDialog(tag);
        if (manager.getCurrentDialog() == null) {
            manager.showMainContent();
        }
    }
}
