package app.ui.transition;

/**
 * The window an animator's view was in when the animator was made.
 */
public interface WindowIdHolder {
}
