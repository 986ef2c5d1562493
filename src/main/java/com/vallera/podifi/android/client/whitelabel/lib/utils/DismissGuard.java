package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog.
 */
public enum DismissGuard implements DialogInterface.OnClickListener {
    INSTANCE;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
