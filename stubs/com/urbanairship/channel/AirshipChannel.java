// Stand-in for the Urban Airship SDK AirshipChannel: getId() is the channel id, the address of
// this install for push. Without Airship's server the id is made on the device once and kept.
// See UAirship and README "Stand-ins".
package com.urbanairship.channel;

import com.urbanairship.PreferenceDataStore;

import java.util.UUID;

public final class AirshipChannel {
    private static final String CHANNEL_ID_KEY = "com.urbanairship.channel.CHANNEL_ID";

    private final PreferenceDataStore store;

    public AirshipChannel(PreferenceDataStore store) {
        this.store = store;
    }

    public synchronized String getId() {
        String id = store.getString(CHANNEL_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.put(CHANNEL_ID_KEY, id);
        }
        return id;
    }
}
