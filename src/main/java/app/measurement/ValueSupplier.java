package app.measurement;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Supplies a value on demand. */
public interface ValueSupplier {
    Object a();
}
