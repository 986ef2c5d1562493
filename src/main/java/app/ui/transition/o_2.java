package app.ui.transition;

import java.util.HashMap;
import java.util.Map;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** An evaluation scope: named values, with a parent scope that child scopes are made from. */
public final class o_2 {
    public final o_2 parent;
    public final Map<String, a8.p_2> values = new HashMap<>();

    public o_2(o_2 parent) {
        this.parent = parent;
    }

    /** A new scope whose parent is this one. */
    public o_2 b() {
        return new o_2(this);
    }

    /** Binds a value to a name in this scope. */
    public void f(String name, a8.p_2 value) {
        values.put(name, value);
    }
}
