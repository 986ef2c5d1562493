package app.ui.transition;

import android.view.ViewGroup;

/**
 * A state of a scene root's view hierarchy that a transition can go to.
 */
public final class Scene {
    public final ViewGroup sceneRoot;

    public Scene(ViewGroup sceneRoot) {
        this.sceneRoot = sceneRoot;
    }
}
