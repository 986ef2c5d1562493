package views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Focuses a text field and shows the keyboard for it, e.g. once the dialog holding it is up. */
public final class ShowKeyboardRunnable implements Runnable {
    private final EditText editor;

    public ShowKeyboardRunnable(EditText editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
    }
}
