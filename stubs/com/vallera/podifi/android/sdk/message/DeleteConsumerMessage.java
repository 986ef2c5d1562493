// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to deleting the consumer's account.
package com.vallera.podifi.android.sdk.message;

public class DeleteConsumerMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;

    public DeleteConsumerMessage(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
