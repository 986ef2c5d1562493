// Stand-in for Google Sign-In (play-services-auth) GoogleSignIn. Google's sign-in service cannot
// run here, so signing in is picking a local account: the sign-in intent (SignInIntents) is
// Android's account chooser, and the chosen account's name becomes the signed-in identity. A result
// without an intent (the user backed out) fails with status 12501 (sign-in cancelled); a result
// without an account name fails with status 8 (internal error). See README "Stand-ins".
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;
    static final int INTERNAL_ERROR = 8;
    static final String TOKEN_PREFIX = "google-local:";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.trim().isEmpty()) {
            return Tasks.forException(new ApiException(new Status(INTERNAL_ERROR)));
        }
        return Tasks.forResult(new GoogleSignInAccount(TOKEN_PREFIX + name));
    }
}
