package v4;

/**
 * Outcome of the Facebook sign-in started from the register screen: a token (a
 * {@link t5.FacebookLoginResult}), a cancel, or a failure.
 */
public interface LoginCallback {
    void onFacebookTokenReceived(Object result);

    void onCancel();

    void onLoginFailed();
}
