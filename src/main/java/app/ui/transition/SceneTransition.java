package app.ui.transition;

/**
 * A transition played on a scene root whose overlay shows a view while it runs (see
 * OverlayTransitionListener).
 */
public class SceneTransition extends AutoTransition {
}
