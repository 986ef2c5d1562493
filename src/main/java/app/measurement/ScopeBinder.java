package app.measurement;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Binds a value to a new child scope. */
public interface ScopeBinder {
    EvaluationScope e(EvaluatorValue value);
}
