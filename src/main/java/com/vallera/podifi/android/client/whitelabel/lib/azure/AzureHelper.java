package com.vallera.podifi.android.client.whitelabel.lib.azure;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.LoginConsumerMessage;
import com.vallera.podifi.android.sdk.model.AccessToken;
import com.vallera.podifi.android.sdk.model.AccessTokenType;

import app.navigation.NavigatorCallbacks;

import timber.log.Timber;

/**
 * Plain stand-in for the external identity service's sign-in client (login mode 2); the service's
 * library is not part of this build. The service is configured when the channel's settings name
 * its client ("identityServiceClientId"). Its sign-in page is Android's account chooser; the
 * account picked logs in to the server SDK with the token "azure-local:<account>", and the
 * service holds that account while it stays on the device.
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
    private ActivityResultLauncher<Intent> signIn;
    private LoginRequest pending;

    public AzureHelper(WhiteLabelMainActivity activity) {
        this.activity = activity;
    }

    /** Sets up the sign-in page's result; called while the activity is created. */
    public void setup() {
        signIn = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSignIn);
    }

    public boolean isConfigured() {
        String clientId = activity.application.appCache.getSettings().preferences.getString("identityServiceClientId", null);
        return clientId != null && !clientId.trim().isEmpty();
    }

    /** Whether the account signed in through the service is still on the device. */
    public void hasAccounts(AccountsCallback callback) {
        String signedIn = accounts().getString("account", null);
        boolean held = false;
        for (Account account : AccountManager.get(activity).getAccounts()) {
            held |= account.name.equals(signedIn);
        }
        callback.onAccounts(held);
    }

    /** Shows the identity service's sign-in page; does nothing while it is not configured. */
    public void startLogin(LoginRequest request) {
        if (!isConfigured()) {
            Timber.w("Identity service login requested, but the service is not configured");
            return;
        }
        pending = request;
        signIn.launch(AccountManager.newChooseAccountIntent(null, null, null, null, null, null, null));
    }

    private void onSignIn(ActivityResult result) {
        LoginRequest request = pending;
        String name = result.getData() == null ? null : result.getData().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (request == null || result.getResultCode() != Activity.RESULT_OK || name == null) {
            // Backed out: the channel shows as a logged-out user sees it.
            if (request != null) {
                showLoggedOut(request);
            }
            return;
        }
        accounts().edit().putString("account", name).apply();
        request.application.sdk.loginConsumer(message -> {
            if (message.getType() == LoginConsumerMessage.Type.SUCCESS) {
                // As the login screen does: the session's cards go, and a new search brings back the
                // content and menu (a logout clears them) to the home screen the navigator shows.
                request.application.appCache.clearSession();
                request.application.userPrefs.setExternalLoginType(3);
                request.callbacks.onLoginComplete();
                request.application.onApplicationForeground();
            } else {
                showLoggedOut(request);
                UiHelper.showMessageResource(R.string.EE_LOGIN_REGISTER_FAILED, activity);
            }
        }, new AccessToken.Builder().setType(AccessTokenType.AZURE).setAccessToken("azure-local:" + name).build());
    }

    /**
     * Home shows where a log out has cleared the screens (a token-error logout leaves home and its
     * card), and the channel's content is loaded again (a logout clears it).
     */
    private void showLoggedOut(LoginRequest request) {
        if (activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            request.callbacks.showHome(true);
        }
        request.application.onApplicationForeground();
    }

    private SharedPreferences accounts() {
        return activity.getSharedPreferences("identity-service", Context.MODE_PRIVATE);
    }
}
