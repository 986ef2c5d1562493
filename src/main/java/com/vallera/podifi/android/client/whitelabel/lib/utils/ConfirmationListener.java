package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * Answer to a two-button confirmation dialog.
 */
public interface ConfirmationListener {
    void onConfirm();

    void onCancel();
}
