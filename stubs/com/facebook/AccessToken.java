// Stand-in for the Facebook SDK AccessToken: the token of a Facebook sign-in, which the app hands
// to its server. Here it comes from a local account; see LoginButton and README "Stand-ins".
package com.facebook;

public final class AccessToken {
    public final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
