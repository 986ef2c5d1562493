/*
 * Confirmation listener for logout on the register screen. Confirming leaves edit mode and, when
 * both the SDK and the application are available, shows a progress message, starts the logout and
 * clears two stored registrations. Cancelling does nothing.
 */
package app.screens;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener;
import com.vallera.podifi.android.sdk.PodifiSdk;

/**
 * Event handler to handle when the user confirms they want to logout
 */
public final class LogoutCallback implements ConfirmationListener {

    public final RegisterFragment fragment;

    public LogoutCallback(final RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm() {
        // Edit mode is cleared even when the null check below skips the logout.
        RegisterFragment.editMode = false;
        final PodifiSdk podifiSdk = fragment.getPodifiSdk();
        final WhiteLabelApplication application = fragment.getWhiteLabelApplication();
        if (podifiSdk != null && application != null) {
            fragment.showProgress(fragment.getLocalizedString(R.string.EE_LOGOUT_MSG_WAIT));
            // The fragment's logoutListener receives the result; the progress message is shown
            // before the request starts.
            podifiSdk.logoutConsumer(fragment.logoutListener);
            application.userPrefs.clearFacebookRegistration();
            application.userPrefs.clearGoogleRegistration();
        }
    }

    @Override
    public final void onCancel() { }
}
