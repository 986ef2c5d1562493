// Stand-in for Google Sign-In (play-services-auth) GoogleSignInOptions: what a sign-in asks for
// (an ID token for the app's server client id, the e-mail address). Google Sign-In cannot run
// here; see GoogleSignIn and README "Stand-ins".
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);

    public final String serverClientId;
    public final boolean idTokenRequested;
    public final boolean emailRequested;

    GoogleSignInOptions(String serverClientId, boolean idTokenRequested, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.idTokenRequested = idTokenRequested;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean idTokenRequested;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions base) {
            serverClientId = base.serverClientId;
            idTokenRequested = base.idTokenRequested;
            emailRequested = base.emailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            this.idTokenRequested = true;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idTokenRequested, emailRequested);
        }
    }
}
