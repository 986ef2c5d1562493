// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to creating or updating a consumer.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.Consumer;

public class UpdateConsumerMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_ALREADY_EXISTS, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final Consumer consumer;

    public UpdateConsumerMessage(Type type, Consumer consumer) {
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
