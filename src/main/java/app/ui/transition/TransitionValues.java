package app.ui.transition;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one view captured at the start or the end of a transition, by property name.
 */
public final class TransitionValues {
    public final View view;
    public final Map<String, Object> values = new HashMap<>();

    public TransitionValues(View view) {
        this.view = view;
    }
}
