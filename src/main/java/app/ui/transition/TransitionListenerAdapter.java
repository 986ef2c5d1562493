package app.ui.transition;

/**
 * A transition listener that ignores every event; subclasses override the ones they need.
 */
public abstract class TransitionListenerAdapter implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel() {
    }

    @Override
    public void onTransitionPause() {
    }

    @Override
    public void onTransitionResume() {
    }
}
