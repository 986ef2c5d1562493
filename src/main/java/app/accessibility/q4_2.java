package app.accessibility;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Supplies a value on demand. */
public interface q4_2 {
    Object a();
}
