package app.accessibility;

import java.util.ArrayList;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/**
 * A handler of evaluator functions: it lists the function ids it serves in {@link #a} and
 * evaluates a call by name. The base serves none and rejects every call.
 */
public class w_2 {
    public final ArrayList<g0_2> a = new ArrayList<>();

    public a8.p_2 a(String name, app.ui.transition.o_2 scope, ArrayList args) {
        throw new IllegalArgumentException("Unsupported function: " + name);
    }
}
