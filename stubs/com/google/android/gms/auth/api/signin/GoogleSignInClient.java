// Stand-in for Google Sign-In's GoogleSignInClient (made by GoogleSignIn.getClient): its
// application context, its sign-in options and the kind of sign-in available. The only kind
// here is 4: the sign-in intent (internal.SignInIntents) is used as it is. See README
// "Stand-ins".
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignInClient {
    private final Context applicationContext;
    private final GoogleSignInOptions apiOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.applicationContext = context;
        this.apiOptions = options;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public GoogleSignInOptions getApiOptions() {
        return apiOptions;
    }

    /** The kind of sign-in implementation the device offers. */
    public int signInImplementation() {
        return 4;
    }
}
