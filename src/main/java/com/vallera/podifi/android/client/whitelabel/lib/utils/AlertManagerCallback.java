package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * Dismiss callback of a single-choice alert card; see {@link AlertDismissHandler}.
 */
public class AlertManagerCallback extends AlertDismissHandler {
    public AlertManagerCallback(AlertManager manager) {
        super(manager);
    }
}
