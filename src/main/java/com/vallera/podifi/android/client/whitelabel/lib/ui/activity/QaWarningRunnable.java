package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;

/** Shows the "test platform" warning over the current screen when the app talks to a QA server. */
public final class QaWarningRunnable implements Runnable {

    public final String message;
    public final View view;

    public QaWarningRunnable(String message, View view) {
        this.message = message;
        this.view = view;
    }

    @Override
    public final void run() {
        // The view may have left the screen meanwhile (a channel switch re-creates the activity).
        UiHelper.showSnackbar(message, view, Snackbar.LENGTH_LONG, null, null);
    }
}
