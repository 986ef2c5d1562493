package com.google.android.material.snackbar;

import android.view.View;

/**
 * The click listener of a snackbar's action button: runs the app's listener, then dismisses the
 * snackbar as dismissed by its action.
 */
public final class h_2 implements View.OnClickListener {
    private final Snackbar snackbar;
    private final View.OnClickListener listener;

    public h_2(Snackbar snackbar, View.OnClickListener listener) {
        this.snackbar = snackbar;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        snackbar.dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION);
    }
}
