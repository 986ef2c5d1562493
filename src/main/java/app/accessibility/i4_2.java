package app.accessibility;

import java.util.Objects;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Checks that an evaluation has a scope. */
public final class i4_2 {
    private i4_2() {
    }

    public static void c(app.ui.transition.o_2 scope) {
        Objects.requireNonNull(scope, "scope");
    }
}
