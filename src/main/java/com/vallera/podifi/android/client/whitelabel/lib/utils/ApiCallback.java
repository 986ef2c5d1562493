package com.vallera.podifi.android.client.whitelabel.lib.utils;

import com.vallera.podifi.android.sdk.message.MessageListener;

/**
 * SDK result listener that is not tied to a screen: the result goes to {@link #onResult}, whose
 * default hands it to {@link #onPayloadReceived}.
 */
public interface ApiCallback<T> extends MessageListener<T> {
    @Override
    default void onMessage(T message) {
        onResult(message);
    }

    default void onResult(T message) {
        onPayloadReceived(message);
    }

    default void onPayloadReceived(Object payload) {
    }
}
