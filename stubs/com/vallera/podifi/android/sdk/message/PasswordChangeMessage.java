// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to a password reset request or to setting a new password with its token.
package com.vallera.podifi.android.sdk.message;

public class PasswordChangeMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;

    public PasswordChangeMessage(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
