package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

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
        if (view != null && message != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }
}
