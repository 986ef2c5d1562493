/*
 * Message listener shared by two kinds of owner, with kind choosing how the owner and the message
 * are cast and handled. Kind 0 treats the owner as a ForgotPasswordFragment and the message as a
 * password change result, and shows a success or failure message. Any other kind passes the owner,
 * cast to WhiteLabelNavigator, and the logout message to a static navigator handler.
 */
package app.screens;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.LogoutConsumerMessage;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.PasswordChangeMessage;
import app.navigation.WhiteLabelNavigator;
import app.ui.content.BottomSheetHelper;

/**
 * Handles password change results and logout messages
 */
public final class AccountMessageListener implements MessageListener {

    /**
     * 0 selects the password-change branch and every other value selects logout. It must match the
     * runtime types of owner and of the messages received, or the casts in onMessage throw
     * ClassCastException.
     */
    public final int kind;
    public final Object owner;

    public AccountMessageListener(final Object owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onMessage(final Object message) {
        switch (kind) {
            case 0:
                ForgotPasswordFragment forgotPasswordFragment = (ForgotPasswordFragment) owner;
                PasswordChangeMessage changeMessage = (PasswordChangeMessage) message;
                WhiteLabelApplication application = forgotPasswordFragment.getWhiteLabelApplication();
                // On success, the bottom sheet is dismissed through the fragment's activity, which
                // must be a WhiteLabelMainActivity for the cast to hold.
                if (changeMessage.getType() == PasswordChangeMessage.Type.SUCCESS) {
                    UiHelper.showMessageResource(R.string.EE_FORGOTTEN_PASSWORD_SUCCESS_MESSAGE,
                            application.getApplicationContext());
                    BottomSheetHelper.dismissBottomSheet(
                            (WhiteLabelMainActivity) forgotPasswordFragment.activity);
                } else {
                    // On any non-success result, the stored email preference is reset to an empty
                    // string before the error is shown.
                    application.userPrefs.preferences.edit().putString(AppPreferences.email, "")
                            .apply();
                    final String errorMessage = changeMessage.errorMessage;
                    // A null errorMessage falls back to the generic update-failed string;
                    // otherwise the message text is shown as it is.
                    if (errorMessage == null) {
                        UiHelper.showMessageResource(
                                R.string.EE_FORGOTTEN_PASSWORD_UPDATE_FAILED,
                                application);
                    } else {
                        UiHelper.showMessage(errorMessage, application);
                    }
                }
                return;
            default:
                WhiteLabelNavigator.handleAzureLogout((WhiteLabelNavigator) owner,
                        (LogoutConsumerMessage) message);
                return;
        }
    }
}
