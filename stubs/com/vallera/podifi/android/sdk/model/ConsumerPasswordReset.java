// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a password reset: the request by e-mail or user name, or its completion with the token the reset link carries.
package com.vallera.podifi.android.sdk.model;

public class ConsumerPasswordReset {
    private final String email;
    private final String token;
    private final String password;

    private ConsumerPasswordReset(String email, String token, String password) {
        this.email = email;
        this.token = token;
        this.password = password;
    }

    /** Asks for a reset link to be sent to the account with this e-mail address or user name. */
    public static ConsumerPasswordReset reset(String email) {
        return new ConsumerPasswordReset(email, null, null);
    }

    /** Sets a new password with the token of a reset link. */
    public static ConsumerPasswordReset complete(String token, String password) {
        return new ConsumerPasswordReset(null, token, password);
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }
}
