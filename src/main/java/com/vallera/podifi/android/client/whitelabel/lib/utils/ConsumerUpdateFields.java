package com.vallera.podifi.android.client.whitelabel.lib.utils;

import com.vallera.podifi.android.sdk.message.MessageListener;

import timber.log.Timber;

/**
 * Consumer updates whose result nobody waits for: ALL updates every field and only logs the
 * result.
 */
public enum ConsumerUpdateFields implements MessageListener<Object> {
    ALL;

    @Override
    public void onMessage(Object message) {
        Timber.d("Consumer update result: " + message);
    }
}
