package com.vallera.podifi.android.client.whitelabel.lib.azure;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import app.navigation.NavigatorCallbacks;

/**
 * The main activity's link to the external identity service (login mode 2). The identity
 * service's sign-in library is not part of this build, so the service is never configured: the
 * navigator then always uses the app's own welcome and login screens, and nothing here signs in.
 */
public final class AzureHelper {

    /** Told whether the identity service holds an account for this device. */
    public interface AccountsCallback {
        void onAccounts(boolean hasAccounts);
    }

    /** What a login through the identity service needs: the app and where to report back. */
    public static final class LoginRequest {
        public final WhiteLabelApplication application;
        public final NavigatorCallbacks callbacks;

        public LoginRequest(WhiteLabelApplication application, NavigatorCallbacks callbacks) {
            this.application = application;
            this.callbacks = callbacks;
        }
    }

    public final WhiteLabelMainActivity activity;
    private boolean configured;

    public AzureHelper(WhiteLabelMainActivity activity) {
        this.activity = activity;
    }

    /** Sets up the sign-in client; without the identity service's library it stays unconfigured. */
    public void setup() {
        configured = false;
        logging.Logger.root.debug("Identity service sign-in is not available in this build");
    }

    public boolean isConfigured() {
        return configured;
    }

    /** With no sign-in client there are no accounts. */
    public void hasAccounts(AccountsCallback callback) {
        callback.onAccounts(configured);
    }

    /** Starts the identity service's login; does nothing while it is not configured. */
    public void startLogin(LoginRequest request) {
        if (!configured) {
            logging.Logger.root.warn("Identity service login requested, but the service is not configured");
        }
    }
}
