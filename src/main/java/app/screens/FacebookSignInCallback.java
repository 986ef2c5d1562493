/*
 * Handles the outcome of the Facebook sign-in for LoginFragment. A cancel or an error shows the
 * same failure message, with the cancel message delayed by 100 ms. A success stores the Facebook
 * token in the fragment and in user prefs, logs start and complete analytics events, disables both
 * sign-in buttons, and passes a FACEBOOK-type AccessToken to loginConsumer.
 */
package app.screens;

import android.os.Handler;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.AccessToken;
import com.vallera.podifi.android.sdk.model.AccessTokenType;

import social.SocialLoginCallback;
import social.login.SocialLoginResult;

import timber.log.Timber;

/**
 * Passes a successful Facebook login on to the SDK; the SDK's answer arrives through
 * fragment.tokenLoginCallback.
 */
public final class FacebookSignInCallback implements SocialLoginCallback {
    public final LoginFragment fragment;

    public FacebookSignInCallback(final LoginFragment fragment) {
            this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        final LoginFragment fragment = this.fragment;
        // new Handler() uses the looper of the calling thread, and the message is shown 100 ms
        // later; the context is checked when the message runs because the fragment may detach in
        // between.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null context means the fragment is detached, so no message is shown.
                if (fragment.getContext() != null) {
                    UiHelper.showMessageResource(R.string.EE_LOGIN_REGISTER_FAILED, fragment.getContext());
                }
            }
        },100);
    }

    @Override
    public void onError() {
        if (fragment.getContext() != null) {
            UiHelper.showMessageResource(R.string.EE_LOGIN_REGISTER_FAILED, fragment.getContext());
        }
    }


    @Override
    public void onSuccess(Object result) {

        // The cast expects a SocialLoginResult; any other type throws ClassCastException.
        SocialLoginResult loginResult = (SocialLoginResult) result;

        final LoginFragment fragment = this.fragment;

        fragment.showSpinner();

        // The Facebook access token is kept in facebookToken and used below as the token to log
        // in with.
        fragment.facebookToken = loginResult.accessToken.token;
        fragment.getWhiteLabelApplication().userPrefs.setFacebookRegistration(true);
        fragment.getWhiteLabelApplication().userPrefs.setFacebookToken(fragment.facebookToken);

        fragment.getWhiteLabelApplication().appEvents.logActionWithParams(
                AnalyticsTracker.AnalyticsEvent.SIGN_IN,"facebookLoginStarted");


        Timber.d("Logging in via facebook...");

        fragment.showProgress("Logging in");
        // Both sign-in buttons stay disabled while the request runs; nothing in this class enables
        // them again.
        fragment.googleSignInButton.setEnabled(false);
        fragment.facebookLoginButton.setEnabled(false);

        AccessToken.Builder builder = new AccessToken.Builder();

        builder.setType(AccessTokenType.FACEBOOK).setAccessToken(fragment.facebookToken);
        fragment.getPodifiSdk().loginConsumer(fragment.tokenLoginCallback, builder.build());
        // This "complete" event is logged as soon as the request has been sent, not when the SDK
        // answers.
        fragment.getWhiteLabelApplication().appEvents.logActionWithParams(
                AnalyticsTracker.AnalyticsEvent.SIGN_IN,"facebookLoginComplete");

        fragment.getWhiteLabelApplication().userPrefs.setExternalLoginType(1);
    }
}
