package app.measurement;

import java.util.ArrayList;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/**
 * A handler of evaluator functions: it lists the function ids it serves in {@link #functionIds} and
 * evaluates a call by name. The base serves none and rejects every call.
 */
public class FunctionHandler {
    public final ArrayList<FunctionId> functionIds = new ArrayList<>();

    public EvaluatorValue evaluate(String name, EvaluationScope scope, ArrayList args) {
        throw new IllegalArgumentException("Unsupported function: " + name);
    }
}
