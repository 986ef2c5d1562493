package g5;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.screens.InviteFragment;

/** A posted task on the invite screen: 5 focuses the name field and shows the keyboard for it. */
public final class a_2 implements Runnable {
    private final EditText editor;
    private final InviteFragment fragment;
    private final int action;

    public a_2(EditText editor, InviteFragment fragment, int action) {
        this.editor = editor;
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 5) {
            throw new IllegalStateException("No action " + action);
        }
        editor.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
    }
}
