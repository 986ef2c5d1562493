package pushhandling;

/**
 * Push actions the app handles itself instead of showing the push; the push's "action" extra
 * names one, in any case.
 */
public enum PushAction {
    /** An offer was added to the user's wallet on the server. */
    NEW_OFFER
}
