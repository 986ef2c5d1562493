package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * Action run when the single button of an alert is pressed.
 */
public interface AlertListener {
    void onAction();
}
