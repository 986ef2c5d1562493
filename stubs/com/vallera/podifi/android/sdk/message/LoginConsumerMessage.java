// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to logging a consumer in.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.Consumer;

public class LoginConsumerMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION, FAILED_INVALID_CREDENTIALS, FAILED_INVALID_ACCESS_TOKEN,
        FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED
    }

    private final Type type;
    private final Consumer consumer;

    public LoginConsumerMessage(Type type, Consumer consumer) {
        this.type = type;
        this.consumer = consumer;
    }

    public Type getType() {
        return type;
    }

    public Consumer getConsumer() {
        return consumer;
    }
}
