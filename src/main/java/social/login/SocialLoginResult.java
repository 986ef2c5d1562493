package social.login;

import com.facebook.AccessToken;

/** A successful social sign-in: the access token the app hands to its server. */
public final class SocialLoginResult {
    public final AccessToken accessToken;

    public SocialLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
