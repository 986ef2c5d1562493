package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.content.Context;
import android.widget.Toast;

/** Shows a message to the user as a toast; posted to the main thread. */
public final class ShowMessageRunnable implements Runnable {

    public final Context context;
    public final String message;

    public ShowMessageRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
