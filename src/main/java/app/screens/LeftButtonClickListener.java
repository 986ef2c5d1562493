package app.screens;

import android.view.View;

/** The left (negative) button of a two-button lower card: cancels and closes it. */
public final class LeftButtonClickListener implements View.OnClickListener {
    public final LowerNotificationCardFragment fragment;

    public LeftButtonClickListener(LowerNotificationCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
        if (fragment.confirmationListener != null) {
            fragment.confirmationListener.onCancel();
        }
    }
}
