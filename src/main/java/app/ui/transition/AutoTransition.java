/*
 * Stores each view's layout bounds and visibility under two keys at capture time, then reads them
 * back from the paired start and end values to build a fade, a slide, or both at once.
 */
package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * The default transition: a view that moved or resized slides from its old place, and a view that
 * appears or becomes visible fades in.
 */
public class AutoTransition extends Transition {
    private static final String BOUNDS = "auto:bounds";
    private static final String VISIBILITY = "auto:visibility";

    @Override
    protected void captureValues(TransitionValues values, boolean start) {
        View view = values.view;
        values.values.put(BOUNDS, new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
        values.values.put(VISIBILITY, view.getVisibility());
    }

    @Override
    protected Animator createAnimator(ViewGroup sceneRoot, TransitionValues start, TransitionValues end) {
        // A view with no end state, or one that is gone or invisible at the end, gets no animator.
        if (end == null || end.view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View view = end.view;
        // A view with no start state, or any start visibility other than VISIBLE, counts as
        // appearing.
        boolean appears = start == null || !Integer.valueOf(View.VISIBLE).equals(start.values.get(VISIBILITY));
        Animator fade = appears ? ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f) : null;
        Animator move = null;
        if (start != null) {
            Rect from = (Rect) start.values.get(BOUNDS);
            Rect to = (Rect) end.values.get(BOUNDS);
            if (from != null && to != null && !from.equals(to)) {
                // The slide runs from the old offset to zero. For example, from.left 10 and
                // to.left 40 give TRANSLATION_X from -30 to 0. A resize that keeps the top-left
                // corner slides by zero.
                move = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from.left - to.left, 0f),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from.top - to.top, 0f));
            }
        }
        if (fade != null && move != null) {
            AnimatorSet both = new AnimatorSet();
            both.playTogether(fade, move);
            return both;
        }
        // Returns whichever one was made, or null when neither applies.
        return fade != null ? fade : move;
    }
}
