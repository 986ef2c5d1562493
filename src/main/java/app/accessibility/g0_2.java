package app.accessibility;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** The id of one function an evaluator handler serves. */
public final class g0_2 {
    public final int d;

    public g0_2(int d) {
        this.d = d;
    }
}
