package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import com.vallera.podifi.android.client.whitelabel.lib.azure.AzureHelper;

import java.lang.ref.WeakReference;

/**
 * Answer to "does the identity service still hold an account?" for a consumer signed in through
 * it: with none left the session's token is gone, and the navigator logs the consumer out.
 */
public final class AzureAccountsCallback implements AzureHelper.AccountsCallback {

    public final WeakReference<WhiteLabelMainActivity> activityRef;

    public AzureAccountsCallback(WhiteLabelMainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onAccounts(boolean hasAccounts) {
        WhiteLabelMainActivity activity = activityRef.get();
        if (!hasAccounts && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> activity.getNavigator().onWhiteLabelMainActivityAzureTokenError());
        }
    }
}
