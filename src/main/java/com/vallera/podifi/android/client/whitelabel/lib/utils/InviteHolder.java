package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * The answer to "cancel this invite?" for one invite of the invite list.
 */
public interface InviteHolder extends ConfirmationListener {
}
