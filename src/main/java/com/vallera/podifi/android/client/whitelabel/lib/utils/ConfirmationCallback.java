package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * A confirmation answer handed to the navigator's confirmation dialogs; the same contract as
 * {@link ConfirmationListener}.
 */
public interface ConfirmationCallback extends ConfirmationListener {
}
