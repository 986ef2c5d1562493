/*
 * Receives Facebook login outcomes for the register screen and turns a received token into an SDK
 * consumer login. On a token it hides the social sign-in options, logs analytics events, stores
 * the token and a Facebook-registration flag in preferences, shows progress and calls
 * loginConsumer with the fragment's loginCallback, whose reply is handled elsewhere. A failure
 * shows a message and brings back the sign-in options, while a cancel only shows the same message
 * after a short delay.
 */
package app.screens;

import android.os.Handler;
import android.view.View;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.podifi.android.sdk.model.AccessToken;
import com.vallera.podifi.android.sdk.model.AccessTokenType;

import social.login.FacebookLoginResult;
import timber.log.Timber;
import social.FacebookLoginListener;

public final class FacebookLoginHandler implements FacebookLoginListener {
    public final RegisterFragment registerForm;

    public FacebookLoginHandler(RegisterFragment registerFragment) {
        this.registerForm = registerFragment;
    }

    @Override
    public final void onLoginFailed() {
        // Unlike onCancel, the message is shown at once and the social sign-in options are
        // restored.
        UiHelper.showMessageResource(R.string.EE_LOGIN_REGISTER_FAILED, this.registerForm.getContext());
        this.registerForm.showSocialSignIn();
    }

    @Override
    public final void onFacebookTokenReceived(Object result) {
        FacebookLoginResult loginResult = (FacebookLoginResult) result;
        RegisterFragment registerFragment = this.registerForm;
        // The social sign-in options stay hidden while the token login runs.
        registerFragment.facebookSignInView.setVisibility(View.GONE);
        registerFragment.googleSignInView.setVisibility(View.GONE);
        registerFragment.orContainer.setVisibility(View.GONE);

        registerFragment.getWhiteLabelApplication().appEvents.logActionWithParams(AnalyticsTracker.AnalyticsEvent.SIGN_IN, "facebookLoginComplete");
        registerFragment = this.registerForm;
        // Without a token in the result, the one held in preferences is kept, not overwritten.
        registerFragment.facebookToken = loginResult.data.token != null ? loginResult.data.token
                : registerFragment.getWhiteLabelApplication().userPrefs.getFacebookToken();
        registerFragment.getWhiteLabelApplication().userPrefs.setFacebookRegistration(true);
        registerFragment = this.registerForm;
        AppPreferences userPrefs = registerFragment.getWhiteLabelApplication().userPrefs;
        // The token is written straight to the preference store with apply, which saves it in the
        // background without blocking this thread.
        userPrefs.preferences.edit().putString(AppPreferences.facebookToken, registerFragment.facebookToken).apply();
        registerFragment = this.registerForm;
        registerFragment.getWhiteLabelApplication().appEvents.logActionWithParams(AnalyticsTracker.AnalyticsEvent.SIGN_IN, "facebookLoginStarted");
        Timber.d("Logging in via facebook...", new Object[0]);
        registerFragment.showProgress("Logging in");
        // Falls back to preferences again; if they hold no token either, null is passed on to the
        // access token builder.
        if (registerFragment.facebookToken == null) {
            registerFragment.facebookToken = registerFragment.getWhiteLabelApplication().userPrefs.getFacebookToken();
        }
        AccessToken.Builder builder = new AccessToken.Builder();
        builder.setType(AccessTokenType.FACEBOOK).setAccessToken(registerFragment.facebookToken);
        // The reply goes to the fragment's loginCallback, which hides the progress shown above.
        registerFragment.getPodifiSdk().loginConsumer(registerFragment.loginCallback, builder.build());
    }

    @Override
    public final void onCancel() {
        // The message is posted on a Handler for the current thread's looper and appears 100 ms
        // later; the sign-in options are not restored here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                UiHelper.showMessageResource(R.string.EE_LOGIN_REGISTER_FAILED, registerForm.getContext());
            }
        }, 100L);
    }
}
