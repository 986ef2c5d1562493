/*
 * Runs a transition on a view group across its next layout change. beginDelayedTransition pauses
 * the transitions already running there and plays the new one with true. A combined pre-draw and
 * detach listener then plays it with false on the next frame and pairs start and end values by the
 * transition's match order. It then cancels conflicting animators in the same window and creates
 * and runs new ones. pendingSceneRoots blocks a second begin call for a root before that frame,
 * and a per-thread map tracks the transitions running on each root so they can be paused, resumed
 * and removed when they end.
 */
package app.ui.transition;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowId;

import com.imocarwash.belux.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.view.ViewCompat;

public final class TransitionManager {

    /**
     * Roots waiting for their pre-draw; an entry is removed by onPreDraw or on detach, and while
     * it is present further begin calls for that root are ignored.
     */
    public static ArrayList<ViewGroup> pendingSceneRoots = new ArrayList<>();

    /**
     * Template used when no transition is passed; beginDelayedTransition clones it before use, so
     * the shared instance is not run itself.
     */
    public static AutoTransition defaultTransition = new AutoTransition();


    /**
     * Each thread has its own map from root to running transitions, held only weakly, so the map
     * can be garbage collected and is then rebuilt empty by getRunningTransitions.
     */
    public static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions =
            new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();


    /**
     * Call it before changing the views under sceneRoot: it acts on the current state now and
     * finishes the work on the next pre-draw.
     */
    public static void beginDelayedTransition(final ViewGroup sceneRoot, Transition transition) {
        // Does nothing if the root is already pending or has not been laid out yet, so only the
        // first call before the next pre-draw takes effect.
        if (!pendingSceneRoots.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            pendingSceneRoots.add(sceneRoot);
            if (transition == null) {
                transition = defaultTransition;
            }
            // Cloning keeps the caller's or the default transition free of the values and
            // listeners that this run attaches.
            transition = transition.clone();

            @SuppressWarnings("unchecked")
            ArrayList<Transition> runningTransitionList = getRunningTransitions().getOrDefault(sceneRoot, null);
            if (runningTransitionList != null && runningTransitionList.size() > 0) {
                for (Transition trans : runningTransitionList) {
                    // Running transitions are paused here and resumed either in onPreDraw, after
                    // the new one has played, or on detach.
                    trans.pause(sceneRoot);
                }
            }
            if (transition != null) {
                transition.playTransition(sceneRoot, true);
            }
            // A current scene is not expected on the scene root here
            if (sceneRoot.getTag(R.id.transition_current_scene) != null) {
                throw null;
            }
            sceneRoot.setTag(R.id.transition_current_scene, null);
            if (transition != null) {
                // Capture end values, re-start running transitions and listen for preDraw
                // in order to set-up the transition to start when the first pre-draw occurs.
                ViewTreeObserverOnPreDrawListener listener =
                        new ViewTreeObserverOnPreDrawListener(transition, sceneRoot);
                // The same object listens for detachment, so a root removed before its next draw
                // still clears its pending entry and ends the transition.
                sceneRoot.addOnAttachStateChangeListener(listener);
                sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
            }
        }
    }

    // The layout change listener used to capture scene information and set-up
    // delayed-start transitions
    public static final class ViewTreeObserverOnPreDrawListener
            implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

        public Transition transition;
        public ViewGroup sceneRoot;

        public ViewTreeObserverOnPreDrawListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        @Override
        public final boolean onPreDraw() {
            // Unregisters first so the work below runs once per begin call, while returning true
            // still lets the frame draw.
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
            if (!pendingSceneRoots.remove(sceneRoot)) {
                // Listener was removed already
                return true;
            }
            // Add to running list, handle end to remove it
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = getRunningTransitions();
            @SuppressWarnings("unchecked")
            ArrayList<Transition> currentTransitions = runningTransitions.getOrDefault(sceneRoot, null);
            ArrayList<Transition> previousRunningTransitions = null;
            // A root seen for the first time gets an empty list; an existing non-empty list is
            // copied so the transitions paused earlier can be resumed after the new one is added.
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(transition);
            // When the transition ends, this removes it from the root's list and detaches itself,
            // so it fires once.
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Uses the map captured when the transition started, which stays reachable
                    // through this listener.
                    @SuppressWarnings("unchecked")
                    ArrayList<Transition> currentTransitions = runningTransitions.getOrDefault(sceneRoot, null);
                    currentTransitions.remove(transition);
                    transition.removeListener(this);
                }
            });

            transition.playTransition(sceneRoot, false);
            // Resumes the transitions paused in beginDelayedTransition now that the new transition
            // has played with false.
            if (previousRunningTransitions != null) {
                for (Transition runningTransition : previousRunningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }

            // Pair start and end values in the transition's match order
            transition.startValuesList = new ArrayList<>();
            transition.endValuesList = new ArrayList<>();
            TransitionValuesMaps startValuesMaps = transition.startValues;
            TransitionValuesMaps endValuesMaps = transition.endValues;
            SimpleArrayMap<View, TransitionValues> unmatchedStart =
                    new ArrayMap<>(startValuesMaps.viewValues);
            SimpleArrayMap<View, TransitionValues> unmatchedEnd =
                    new ArrayMap<>(endValuesMaps.viewValues);
            // Each pass moves matched pairs out of unmatchedStart and unmatchedEnd, so a view
            // pairs at most once and earlier entries in matchOrder win; other values are skipped.
            for (int i = 0; i < transition.matchOrder.length; i++) {
                // Example with matchOrder {MATCH_NAME, MATCH_INSTANCE}: a start view and a
                // different end view both named "hero" pair in the first pass and leave the maps;
                // a button present before and after then pairs with itself in the second pass.
                switch (transition.matchOrder[i]) {
                    case Transition.MATCH_INSTANCE: {
                        // Runs backwards because removeAt(j) shifts later entries down.
                        for (int j = unmatchedStart.size() - 1; j >= 0; j--) {
                            View view = unmatchedStart.keyAt(j);
                            if (view != null && transition.isValidTarget(view)) {
                                // The end entry is taken out before its view is checked, so a
                                // same-instance end value that fails isValidTarget leaves
                                // unmatchedEnd without being paired.
                                TransitionValues end = unmatchedEnd.remove(view);
                                if (end != null && transition.isValidTarget(end.view)) {
                                    TransitionValues start = unmatchedStart.removeAt(j);
                                    transition.startValuesList.add(start);
                                    transition.endValuesList.add(end);
                                }
                            }
                        }
                        break;
                    }
                    case Transition.MATCH_NAME: {
                        SimpleArrayMap<String, View> startNames = startValuesMaps.nameValues;
                        SimpleArrayMap<String, View> endNames = endValuesMaps.nameValues;
                        int count = startNames.size();
                        for (int j = 0; j < count; j++) {
                            View startView = startNames.valueAt(j);
                            if (startView != null && transition.isValidTarget(startView)) {
                                // Start and end views pair when they share a name, but only if
                                // both still have unmatched values, so a view paired by an earlier
                                // pass is skipped.
                                View endView = endNames.getOrDefault(startNames.keyAt(j), null);
                                if (endView != null && transition.isValidTarget(endView)) {
                                    TransitionValues start = unmatchedStart.getOrDefault(startView, null);
                                    TransitionValues end = unmatchedEnd.getOrDefault(endView, null);
                                    if (start != null && end != null) {
                                        transition.startValuesList.add(start);
                                        transition.endValuesList.add(end);
                                        unmatchedStart.remove(startView);
                                        unmatchedEnd.remove(endView);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case Transition.MATCH_ID: {
                        SparseArray<View> startIds = startValuesMaps.idValues;
                        SparseArray<View> endIds = endValuesMaps.idValues;
                        int count = startIds.size();
                        for (int j = 0; j < count; j++) {
                            View startView = startIds.valueAt(j);
                            if (startView != null && transition.isValidTarget(startView)) {
                                // Same rule as the name pass, keyed by view id.
                                View endView = endIds.get(startIds.keyAt(j));
                                if (endView != null && transition.isValidTarget(endView)) {
                                    TransitionValues start = unmatchedStart.getOrDefault(startView, null);
                                    TransitionValues end = unmatchedEnd.getOrDefault(endView, null);
                                    if (start != null && end != null) {
                                        transition.startValuesList.add(start);
                                        transition.endValuesList.add(end);
                                        unmatchedStart.remove(startView);
                                        unmatchedEnd.remove(endView);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case Transition.MATCH_ITEM_ID: {
                        LongSparseArray<View> startItemIds = startValuesMaps.itemIdValues;
                        LongSparseArray<View> endItemIds = endValuesMaps.itemIdValues;
                        int count = startItemIds.size();
                        for (int j = 0; j < count; j++) {
                            View startView = startItemIds.valueAt(j);
                            if (startView != null && transition.isValidTarget(startView)) {
                                // Same rule keyed by long item id; the null default makes a
                                // missing id give no end view.
                                View endView = endItemIds.get(startItemIds.keyAt(j), null);
                                if (endView != null && transition.isValidTarget(endView)) {
                                    TransitionValues start = unmatchedStart.getOrDefault(startView, null);
                                    TransitionValues end = unmatchedEnd.getOrDefault(endView, null);
                                    if (start != null && end != null) {
                                        transition.startValuesList.add(start);
                                        transition.endValuesList.add(end);
                                        unmatchedStart.remove(startView);
                                        unmatchedEnd.remove(endView);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // Leftover start values pair with null for views that disappear, and leftover end
            // values pair with a null start for views that appear; both lists grow together, so
            // index i always refers to one pair.
            for (int i = 0; i < unmatchedStart.size(); i++) {
                TransitionValues start = unmatchedStart.valueAt(i);
                if (transition.isValidTarget(start.view)) {
                    transition.startValuesList.add(start);
                    transition.endValuesList.add(null);
                }
            }
            for (int i = 0; i < unmatchedEnd.size(); i++) {
                TransitionValues end = unmatchedEnd.valueAt(i);
                if (transition.isValidTarget(end.view)) {
                    transition.endValuesList.add(end);
                    transition.startValuesList.add(null);
                }
            }

            // Cancel running animators in the same window whose target values changed
            SimpleArrayMap<Animator, Transition.AnimationInfo> runningAnimators = Transition.getRunningAnimators();
            int animatorCount = runningAnimators.size();
            WindowId windowId = sceneRoot.getWindowId();
            // Runs backwards because an unstarted animator is removed from the map inside the
            // loop.
            for (int i = animatorCount - 1; i >= 0; i--) {
                Animator animator = runningAnimators.keyAt(i);
                if (animator != null) {
                    Transition.AnimationInfo oldInfo = runningAnimators.getOrDefault(animator, null);
                    if (oldInfo != null && oldInfo.view != null) {
                        WindowIdHolder oldWindowId = oldInfo.windowId;
                        // Only animators whose stored window id wraps the same WindowId as
                        // sceneRoot are considered; animators in other windows are left alone.
                        if (oldWindowId instanceof WindowIdWrapper
                                && ((WindowIdWrapper) oldWindowId).windowId.equals(windowId)) {
                            TransitionValues oldValues = oldInfo.values;
                            View oldView = oldInfo.view;
                            TransitionValues startTransitionValues = transition.getTransitionValues(oldView, true);
                            TransitionValues endTransitionValues = transition.getMatchedTransitionValues(oldView, true);
                            // Falls back to the view's own entry in endValues.viewValues when
                            // neither lookup found values.
                            if (startTransitionValues == null && endTransitionValues == null) {
                                ArrayMap<View, TransitionValues> endViewValues =
                                        transition.endValues.viewValues;
                                endTransitionValues = endViewValues.getOrDefault(oldView, null);
                            }
                            // An old animator conflicts when its view has new values and its own
                            // transition reports a change from the values it last used to the new
                            // end values; an unstarted animator is dropped from the map, a started
                            // one is cancelled.
                            if ((startTransitionValues != null || endTransitionValues != null)
                                    && oldInfo.transition.isTransitionRequired(oldValues, endTransitionValues)) {
                                if (!animator.isRunning() && !animator.isStarted()) {
                                    runningAnimators.remove(animator);
                                } else {
                                    animator.cancel();
                                }
                            }
                        }
                    }
                }
            }
            // Animators are built from the full value maps plus the index-aligned pair lists, then
            // started.
            transition.createAnimators(sceneRoot, transition.startValues, transition.endValues,
                    transition.startValuesList, transition.endValuesList);
            transition.runAnimators();
            return true;
        }

        /**
         * Nothing to do on attach; only a detach before the pre-draw needs handling.
         */
        @Override
        public final void onViewAttachedToWindow(View v) {
        }

        /**
         * Undoes what beginDelayedTransition set up: stops listening, drops the pending entry so
         * onPreDraw cannot proceed, resumes the transitions paused for this root, and ends the new
         * transition with true.
         */
        @Override
        public final void onViewDetachedFromWindow(View v) {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
            pendingSceneRoots.remove(sceneRoot);
            @SuppressWarnings("unchecked")
            ArrayList<Transition> runningTransitions = getRunningTransitions()
                    .getOrDefault(sceneRoot, null);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            transition.endTransition(true);
        }
    }

    /**
     * Returns this thread's map, creating and storing a new empty one when none exists yet or the
     * previous one was garbage collected.
     */
    public static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
                TransitionManager.runningTransitions.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap<ViewGroup, ArrayList<Transition>>();
        runningTransitions = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(transitions);
        TransitionManager.runningTransitions.set(runningTransitions);
        return transitions;
    }
}
