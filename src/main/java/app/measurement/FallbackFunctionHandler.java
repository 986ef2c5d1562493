package app.measurement;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** The fallback handler, for calls no registered handler serves. */
public final class FallbackFunctionHandler extends FunctionHandler {
}
