package app.forms;

/**
 * Told when any field of a form changes, e.g. to enable its submit button.
 */
public interface FormChangeHandler {
    void onFormChanged();
}
