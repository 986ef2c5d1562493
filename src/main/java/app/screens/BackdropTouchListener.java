/*
 * Only a finger lift acts: a set confirmation listener hears onCancel before the card is
 * dismissed, then the view's click is performed.
 */
package app.screens;

import android.view.MotionEvent;
import android.view.View;

/** A tap on the backdrop around a cancellable lower card cancels and closes it. */
public final class BackdropTouchListener implements View.OnTouchListener {
    public final LowerNotificationCardFragment fragment;

    public BackdropTouchListener(LowerNotificationCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event returns true, so the whole gesture stays with this backdrop.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (fragment.confirmationListener != null) {
            fragment.confirmationListener.onCancel();
        }
        fragment.dismiss();
        view.performClick();
        return true;
    }
}
