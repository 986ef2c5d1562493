// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to sending or completing a verification code.
package com.vallera.podifi.android.sdk.message;

public class VerifyConsumerMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;

    public VerifyConsumerMessage(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
