package t5;

import android.content.DialogInterface;

import app.screens.InviteFragment;

/** A dialog button click on the invite screen: 1 (cancel the new invite) hides the keyboard. */
public final class e_2 implements DialogInterface.OnClickListener {
    private final InviteFragment fragment;
    private final int action;

    public e_2(InviteFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action != 1) {
            throw new IllegalStateException("No action " + action);
        }
        fragment.hideKeyboard();
    }
}
