package social.login;

import com.facebook.AccessToken;

/** A successful Facebook sign-in on the register screen: its access token is {@link #data}. */
public final class FacebookLoginResult {
    public final AccessToken data;

    public FacebookLoginResult(AccessToken data) {
        this.data = data;
    }
}
