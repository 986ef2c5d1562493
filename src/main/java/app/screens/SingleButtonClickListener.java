package app.screens;

import android.view.View;

/** The single button of a lower card: runs the card's action and closes it unless it is locked. */
public final class SingleButtonClickListener implements View.OnClickListener {
    public final LowerNotificationCardFragment fragment;

    public SingleButtonClickListener(LowerNotificationCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.isDismissLocked()) {
            fragment.dismiss();
        }
        if (fragment.listener != null) {
            fragment.listener.onAction();
        }
    }
}
