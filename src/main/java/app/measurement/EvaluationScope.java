package app.measurement;

import java.util.HashMap;
import java.util.Map;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** An evaluation scope: named values, with a parent scope that child scopes are made from. */
public final class EvaluationScope {
    public final EvaluationScope parent;
    public final Map<String, EvaluatorValue> values = new HashMap<>();

    public EvaluationScope(EvaluationScope parent) {
        this.parent = parent;
    }

    /** A new scope whose parent is this one. */
    public EvaluationScope createChild() {
        return new EvaluationScope(this);
    }

    /** Binds a value to a name in this scope. */
    public void put(String name, EvaluatorValue value) {
        values.put(name, value);
    }
}
