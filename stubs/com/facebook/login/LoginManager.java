// Stand-in for the Facebook SDK LoginManager. Facebook Login cannot run here: the LoginButton
// stand-in hands back a fresh local token for each sign-in and keeps no Facebook session, so
// logging out has no session to end. See README "Stand-ins".
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Ends the Facebook session; the stand-in keeps none. */
    public void logOut() {
    }
}
