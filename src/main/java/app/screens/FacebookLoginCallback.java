/*
 * Handles the SDK reply to a Facebook token login started from the register screen, always hiding
 * the progress indicator first. On success it records the external login type and passes the
 * consumer and the stored Facebook token to the screen's RegisterListener. When a device ownership
 * change is refused it tells the listener and logs out of Facebook. Any other failure logs out and
 * shows one message, preferring the server's own text.
 */
package app.screens;

import androidx.fragment.app.Fragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.MessageCallback;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.LoginConsumerMessage;
import com.vallera.podifi.android.sdk.model.Consumer;

import timber.log.Timber;


public final class FacebookLoginCallback extends MessageCallback {
    public final RegisterFragment registerFragment;

    public FacebookLoginCallback(RegisterFragment registerFragment, Fragment fragment) {
        super(fragment);
        this.registerFragment = registerFragment;
    }

    @Override
    public final void handleLoginMessage(Object result) {
        LoginConsumerMessage loginConsumerMessage = (LoginConsumerMessage) result;
        Timber.d("Got login callback message type:" + loginConsumerMessage.getType(), new Object[0]);
        this.registerFragment.hideProgress();
        if (loginConsumerMessage.getType() == LoginConsumerMessage.Type.SUCCESS) {
            Consumer consumer = loginConsumerMessage.getConsumer();
            // Stores 1 as the external login type before the listener hears of the success.
            this.registerFragment.getWhiteLabelApplication().userPrefs.setExternalLoginType(1);
            ((RegisterFragment.RegisterListener) this.registerFragment.getScreenCallbacks()).onRegisterFacebookLoginSuccess(consumer, this.registerFragment.getWhiteLabelApplication().userPrefs.getFacebookToken());
        } else if (loginConsumerMessage.getType() == LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED) {
            ((RegisterFragment.RegisterListener) this.registerFragment.getScreenCallbacks()).onRegisterConfirmConsumerDeviceNotAllowed();
            // Facebook is logged out after the listener is told, so the next attempt starts from a
            // fresh Facebook login.
            RegisterFragment.logOutFacebook(this.registerFragment);
        } else {
            RegisterFragment.logOutFacebook(this.registerFragment);
            // A non-blank error text from the server is shown as is, and the type-specific
            // messages below are then skipped.
            if (!StringUtils.isBlank(loginConsumerMessage.errorMessage)) {
                UiHelper.showMessage(loginConsumerMessage.errorMessage, this.registerFragment.getContext());
                return;
            }
            // Each case returns, so exactly one message is shown; types not listed here get the
            // generic login failure message.
            switch (loginConsumerMessage.getType()) {
                case FAILED_NO_CONNECTION:
                    UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_NO_CONNECTION, loginConsumerMessage, this.registerFragment.getContext());
                    return;
                case FAILED_INVALID_CREDENTIALS:
                    UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_INVALID_CREDENTIALS, loginConsumerMessage, this.registerFragment.getContext());
                    return;
                case FAILED_INVALID_ACCESS_TOKEN:
                    UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_INVALID_ACCESS_TOKEN, loginConsumerMessage, this.registerFragment.getContext());
                    return;
                default:
                    UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED, loginConsumerMessage, this.registerFragment.getContext());
                    RegisterFragment.logOutFacebook(this.registerFragment);
                    return;
            }
        }
    }
}
