// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to logging the consumer out (also sent when the session ends because the account was deleted).
package com.vallera.podifi.android.sdk.message;

public class LogoutConsumerMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;

    public LogoutConsumerMessage(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
