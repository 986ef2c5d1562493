// Stand-in for Google Sign-In's internal sign-in intent builder: create(context, options) gives
// the intent that lets the user pick the account to sign in with (Android's account chooser),
// and logger is its log (Play services' Logger). See README "Stand-ins".
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.logging.Logger;

public final class SignInIntents {
    public static final Logger logger = new Logger("GoogleSignIn");

    private SignInIntents() {
    }

    public static Intent create(Context context, GoogleSignInOptions options) {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("requestEmail", options.emailRequested);
        return intent;
    }
}
