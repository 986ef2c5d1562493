package social;

/**
 * Outcome of the Facebook sign-in started from the register screen: a token (a
 * {@link social.login.FacebookLoginResult}), a cancel, or a failure.
 */
public interface FacebookLoginListener {
    void onFacebookTokenReceived(Object result);

    void onCancel();

    void onLoginFailed();
}
