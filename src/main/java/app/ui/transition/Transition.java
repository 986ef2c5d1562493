package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Map;

/**
 * The app's copy of a layout transition: it captures the state of every view under a scene root
 * before and after a change (playTransition), pairs the two sides in matchOrder (TransitionManager
 * does the pairing), makes an animator for each pair that changed (createAnimators) and runs them
 * (runAnimators). Subclasses say what to capture and how to animate it.
 */
public class Transition implements Cloneable {

    /** Listener of a transition's life cycle. */
    public interface TransitionListener {
        void onTransitionStart(Transition transition);

        void onTransitionEnd(Transition transition);

        void onTransitionCancel();

        void onTransitionPause();

        void onTransitionResume();
    }

    /** What is known of a running animator: its view and window, the values it animates to, and its transition. */
    public static final class AnimationInfo {
        public final View view;
        public final WindowIdHolder windowId;
        public final TransitionValues values;
        public final Transition transition;

        public AnimationInfo(View view, WindowIdHolder windowId, TransitionValues values, Transition transition) {
            this.view = view;
            this.windowId = windowId;
            this.values = values;
            this.transition = transition;
        }
    }

    /** Match start and end views by the same instance, transition name, view id or list item id. */
    public static final int MATCH_INSTANCE = 1;
    public static final int MATCH_NAME = 2;
    public static final int MATCH_ID = 3;
    public static final int MATCH_ITEM_ID = 4;

    private static final ThreadLocal<ArrayMap<Animator, AnimationInfo>> RUNNING_ANIMATORS = new ThreadLocal<>();

    public TransitionValuesMaps startValues = new TransitionValuesMaps();
    public TransitionValuesMaps endValues = new TransitionValuesMaps();
    public ArrayList<TransitionValues> startValuesList;
    public ArrayList<TransitionValues> endValuesList;
    public int[] matchOrder = {MATCH_NAME, MATCH_INSTANCE, MATCH_ID, MATCH_ITEM_ID};
    public ArrayList<TransitionListener> listeners = new ArrayList<>();
    /** Animators of this transition that have started and not yet ended. */
    public ArrayList<Animator> currentAnimators = new ArrayList<>();
    private ArrayList<Animator> pendingAnimators = new ArrayList<>();
    private boolean ended;

    /** The animators running on this thread, for every transition. */
    public static ArrayMap<Animator, AnimationInfo> getRunningAnimators() {
        ArrayMap<Animator, AnimationInfo> running = RUNNING_ANIMATORS.get();
        if (running == null) {
            running = new ArrayMap<>();
            RUNNING_ANIMATORS.set(running);
        }
        return running;
    }

    /** Puts the view's state into values.values; the base captures nothing. */
    protected void captureValues(TransitionValues values, boolean start) {
    }

    /** The animator from one state of a view to the other (either may be null); null for none. */
    protected Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        return null;
    }

    /** No transition here names target views, so every view is one. */
    public boolean isValidTarget(View view) {
        return view != null;
    }

    /**
     * Captures the start (start = true, after clearing both sides) or end state of every view
     * under the scene root, the root included.
     */
    public void playTransition(ViewGroup sceneRoot, boolean start) {
        if (start) {
            startValues.clear();
            endValues.clear();
            ended = false;
        }
        capture(sceneRoot, start ? startValues : endValues, start);
    }

    private void capture(View view, TransitionValuesMaps maps, boolean start) {
        if (isValidTarget(view)) {
            TransitionValues values = new TransitionValues(view);
            captureValues(values, start);
            maps.viewValues.put(view, values);
            if (view.getId() != View.NO_ID) {
                // A duplicated id cannot be matched, so it is kept with no view.
                maps.idValues.put(view.getId(), maps.idValues.indexOfKey(view.getId()) >= 0 ? null : view);
            }
            String name = ViewCompat.getTransitionName(view);
            if (name != null) {
                maps.nameValues.put(name, view);
            }
            if (view.getParent() instanceof ListView) {
                ListView list = (ListView) view.getParent();
                maps.itemIdValues.put(list.getItemIdAtPosition(list.getPositionForView(view)), view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                capture(group.getChildAt(i), maps, start);
            }
        }
    }

    public TransitionValues getTransitionValues(View view, boolean start) {
        return (start ? startValues : endValues).viewValues.get(view);
    }

    /** The values paired with the view's values on the other side, or null when it has no pair. */
    public TransitionValues getMatchedTransitionValues(View view, boolean viewInStart) {
        ArrayList<TransitionValues> own = viewInStart ? startValuesList : endValuesList;
        ArrayList<TransitionValues> other = viewInStart ? endValuesList : startValuesList;
        if (own == null || other == null) {
            return null;
        }
        for (int i = 0; i < own.size(); i++) {
            TransitionValues values = own.get(i);
            if (values != null && values.view == view) {
                return other.get(i);
            }
        }
        return null;
    }

    /** True when one side is missing or any captured property changed. */
    public boolean isTransitionRequired(TransitionValues start, TransitionValues end) {
        if (start == null || end == null) {
            return start != end;
        }
        for (Map.Entry<String, Object> entry : start.values.entrySet()) {
            Object endValue = end.values.get(entry.getKey());
            if (entry.getValue() == null ? endValue != null : !entry.getValue().equals(endValue)) {
                return true;
            }
        }
        return false;
    }

    public void createAnimators(ViewGroup sceneRoot, TransitionValuesMaps startMaps, TransitionValuesMaps endMaps,
                                ArrayList<TransitionValues> startList, ArrayList<TransitionValues> endList) {
        ArrayMap<Animator, AnimationInfo> running = getRunningAnimators();
        for (int i = 0; i < startList.size(); i++) {
            TransitionValues start = startList.get(i);
            TransitionValues end = endList.get(i);
            if (!isTransitionRequired(start, end)) {
                continue;
            }
            Animator animator = createAnimator(sceneRoot, start, end);
            if (animator != null) {
                View view = end != null ? end.view : start.view;
                running.put(animator, new AnimationInfo(view, new WindowIdWrapper(sceneRoot), end, this));
                pendingAnimators.add(animator);
            }
        }
    }

    /** Starts the animators made by createAnimators; the transition ends when the last one does. */
    public void runAnimators() {
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionStart(this);
        }
        ArrayList<Animator> animators = pendingAnimators;
        pendingAnimators = new ArrayList<>();
        if (animators.isEmpty()) {
            endTransition(false);
            return;
        }
        for (Animator animator : animators) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    currentAnimators.add(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getRunningAnimators().remove(animation);
                    currentAnimators.remove(animation);
                    if (currentAnimators.isEmpty()) {
                        endTransition(false);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Ends the transition once: animators not started yet are dropped (all of them when cancel is
     * true, e.g. the scene root left its window) and the listeners hear the end.
     */
    public void endTransition(boolean cancel) {
        if (ended) {
            return;
        }
        ended = true;
        ArrayMap<Animator, AnimationInfo> running = getRunningAnimators();
        for (Animator animator : pendingAnimators) {
            running.remove(animator);
        }
        pendingAnimators.clear();
        if (cancel) {
            for (Animator animator : new ArrayList<>(currentAnimators)) {
                animator.cancel();
            }
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }

    /** Pauses this transition's animators while another transition on the root starts. */
    public void pause(ViewGroup sceneRoot) {
        for (Animator animator : currentAnimators) {
            animator.pause();
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionPause();
        }
    }

    public void resume(ViewGroup sceneRoot) {
        for (Animator animator : currentAnimators) {
            animator.resume();
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionResume();
        }
    }

    public Transition addListener(TransitionListener listener) {
        listeners.add(listener);
        return this;
    }

    public Transition removeListener(TransitionListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** A copy with the same settings and listeners, and nothing captured or running. */
    @Override
    public Transition clone() {
        try {
            Transition copy = (Transition) super.clone();
            copy.startValues = new TransitionValuesMaps();
            copy.endValues = new TransitionValuesMaps();
            copy.startValuesList = null;
            copy.endValuesList = null;
            copy.listeners = new ArrayList<>(listeners);
            copy.currentAnimators = new ArrayList<>();
            copy.pendingAnimators = new ArrayList<>();
            copy.ended = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
