package app.measurement;

import java.util.Objects;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Checks that an evaluation has a scope. */
public final class EvaluationChecks {
    private EvaluationChecks() {
    }

    public static void checkScope(EvaluationScope scope) {
        Objects.requireNonNull(scope, "scope");
    }
}
