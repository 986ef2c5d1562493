/*
 * Keeps an overlay view in sceneRoot's overlay in step with a running SceneTransition. The view is
 * taken out on pause, put back on resume and removed for good on end. If resume finds the view
 * still has a parent, the transition is cancelled instead, first its animators and then its
 * listeners.
 */
package app.ui.transition;

import android.view.View;
import android.view.ViewGroup;

import com.imocarwash.belux.R;

import java.util.ArrayList;

public final class OverlayTransitionListener extends TransitionListenerAdapter {
    public final ViewGroup sceneRoot;
    public final View overlayView;
    public final View savedView;
    public final SceneTransition transition;

    public OverlayTransitionListener(SceneTransition transition, ViewGroup sceneRoot,
                                     View overlayView, View savedView) {
        this.transition = transition;
        this.sceneRoot = sceneRoot;
        this.overlayView = overlayView;
        this.savedView = savedView;
    }

    @Override
    public final void onTransitionPause() {
        sceneRoot.getOverlay().remove(overlayView);
    }

    @Override
    public final void onTransitionResume() {
        // A null parent means pause removed the view, so adding it back is enough.
        if (overlayView.getParent() == null) {
            sceneRoot.getOverlay().add(overlayView);
        } else {
            // We had previously called pause(), but the Transition had already
            // ended on its own, so we need to cancel the transition now
            int numAnimators = transition.currentAnimators.size();
            // Counts down from the last animator, cancelling each one.
            while (--numAnimators >= 0) {
                transition.currentAnimators.get(numAnimators).cancel();
            }
            ArrayList<Transition.TransitionListener> listeners = transition.listeners;
            if (listeners != null && listeners.size() > 0) {
                // Listeners are called from a copy, so any that add or remove listeners during
                // onTransitionCancel do not disturb this loop.
                @SuppressWarnings("unchecked")
                ArrayList<Transition.TransitionListener> tmpListeners =
                        (ArrayList<Transition.TransitionListener>) transition.listeners.clone();
                int numListeners = tmpListeners.size();
                for (int i = 0; i < numListeners; i++) {
                    tmpListeners.get(i).onTransitionCancel();
                }
            }
        }
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // Clears the saved view's overlay tag, then drops the overlay view and this listener, so
        // nothing keeps pointing at the overlay after the transition.
        savedView.setTag(R.id.save_overlay_view, null);
        sceneRoot.getOverlay().remove(overlayView);
        transition.removeListener(this);
    }

}
