package social;

/**
 * Receives the outcome of a social (Facebook) sign-in started from a login button: the result on
 * success, or a cancel or an error.
 */
public interface SocialLoginCallback {
    void onSuccess(Object result);

    void onCancel();

    void onError();
}
