package app.screens;

/**
 * A screen the back key may close: the lower notification card, the register form, every app
 * screen (BaseFragment). The main activity asks it first when back is pressed.
 */
public interface DismissableFragment {

    /** True while the screen must not be closed (a card that is not cancellable). */
    default boolean isDismissLocked() {
        return false;
    }

    /** Returns true when the screen consumed the back press, so it stays open. */
    default boolean handleBackPressed() {
        return isDismissLocked();
    }
}
