package v4;

/**
 * Work to be run on the UI thread, e.g. posted to a view or handler.
 */
public abstract class UiAction implements Runnable {
    @Override
    public abstract void run();
}
