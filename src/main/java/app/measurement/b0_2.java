package app.measurement;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** One group of evaluator functions; the group's ids are not known here, so it serves none. */
public final class b0_2 extends FunctionHandler {
}
