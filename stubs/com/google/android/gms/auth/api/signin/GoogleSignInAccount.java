// Stand-in for Google Sign-In GoogleSignInAccount: the signed-in identity. Here it is a local
// account picked on the device; see GoogleSignIn and README "Stand-ins".
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /** The token the app hands to its server: "google-local:" followed by the account name. */
    public String getIdToken() {
        return idToken;
    }
}
