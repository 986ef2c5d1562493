package app.screens;

import android.view.View;

/** The right (positive) button of a two-button lower card: confirms and closes it. */
public final class RightButtonClickListener implements View.OnClickListener {
    public final LowerNotificationCardFragment fragment;

    public RightButtonClickListener(LowerNotificationCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
        if (fragment.confirmationListener != null) {
            fragment.confirmationListener.onConfirm();
        }
    }
}
