package app.measurement;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** One of two groups of evaluator functions, chosen by variant; it serves none here. */
public final class y_2 extends FunctionHandler {
    public final int variant;

    public y_2(int variant) {
        this.variant = variant;
    }
}
