/*
 * Handles the SDK's answer to a consumer login for LoginFragment. It first hides progress and
 * clears the activity window's not-touchable flag. Then it branches on the message type: success
 * passes the consumer and the stored Facebook token to the screen's LoginListener and calls
 * onApplicationForeground. Four failure types each show their own error string, and a
 * device-ownership-change refusal goes to the listener instead; every failure branch then calls
 * resetFacebookSession. Other types get no further handling.
 */
package app.screens;

import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.MessageCallback;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.LoginConsumerMessage;
import com.vallera.podifi.android.sdk.model.Consumer;

import timber.log.Timber;


/**
 * host is passed to MessageCallback; fragment is the login screen whose views and listener this
 * callback uses.
 */
public final class LoginCallback extends MessageCallback {
    public final LoginFragment fragment;

    public LoginCallback(final LoginFragment loginFragment, final Fragment host) {
        super(host);
        this.fragment = loginFragment;

    }
    @Override
    public void onMessage(Object object) {
        // The cast expects a LoginConsumerMessage; any other object throws ClassCastException.
        final LoginConsumerMessage consumerMessage = (LoginConsumerMessage) object;
        Timber.d("Got login callback message type:" + consumerMessage.getType());

        final LoginFragment fragment = this.fragment;
        fragment.hideProgress();
        // Clearing FLAG_NOT_TOUCHABLE before the switch gives touch input back for every message
        // type, including ones the switch ignores.
        if (((WhiteLabelMainActivity) fragment.activity).getWindow() != null) {
            ((WhiteLabelMainActivity) fragment.activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        switch (consumerMessage.getType()) {
            case SUCCESS :
                {
                    // facebookToken holds the Facebook access token set in
                    // FacebookSignInCallback.
                    final Consumer consumer = consumerMessage.getConsumer();
                    WhiteLabelApplication application = fragment.getWhiteLabelApplication();

                    ((LoginFragment.LoginListener) fragment.getScreenCallbacks()).onLoginFacebookLoginSuccess(consumer, fragment.facebookToken);
                    // The new search starts once the next screen is committed: an answer that came
                    // before it ran would refresh the welcome screen (detach and attach), and attach
                    // puts back the welcome screen that the next screen replaces.
                    application.onApplicationForeground();

                }
                break;
            case FAILED:
                // Each failure branch shows a message built from its own string and the message,
                // then calls resetFacebookSession.
                UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED, consumerMessage, fragment.getContext());
                LoginFragment.resetFacebookSession(fragment);
                break;
            case FAILED_NO_CONNECTION:
                UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_NO_CONNECTION, consumerMessage, fragment.getContext());
                LoginFragment.resetFacebookSession(fragment);
                break;
            case FAILED_INVALID_CREDENTIALS:
                UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_INVALID_CREDENTIALS, consumerMessage, fragment.getContext());
                LoginFragment.resetFacebookSession(fragment);
                break;
            case FAILED_INVALID_ACCESS_TOKEN:
                UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_INVALID_ACCESS_TOKEN, consumerMessage, fragment.getContext());
                LoginFragment.resetFacebookSession(fragment);
                break;
            case FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED:
                ((LoginFragment.LoginListener) fragment.getScreenCallbacks()).onLoginConfirmConsumerDeviceNotAllowed();
                LoginFragment.resetFacebookSession(fragment);
                break;
            // Other types only get the progress hiding and touch restore done above.
            default:
                break;
        }
    }
}
