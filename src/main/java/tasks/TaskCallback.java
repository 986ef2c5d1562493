package tasks;

/**
 * Told when a task has completed.
 */
public interface TaskCallback {
    void onComplete();
}
