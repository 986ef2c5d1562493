package app.measurement;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** The id of one function an evaluator handler serves. */
public final class FunctionId {
    public final int id;

    public FunctionId(int id) {
        this.id = id;
    }
}
