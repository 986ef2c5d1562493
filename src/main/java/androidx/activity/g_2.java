package androidx.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * A small posted task: 7 dismisses the bottom sheet on top of the activity, which is the last
 * back stack entry, at once, so that a screen switched to next finds it gone.
 */
public final class g_2 implements Runnable {
    private final FragmentActivity activity;
    private final int action;

    public g_2(FragmentActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 7) {
            throw new IllegalStateException("No action " + action);
        }
        activity.getSupportFragmentManager().popBackStackImmediate();
    }
}
