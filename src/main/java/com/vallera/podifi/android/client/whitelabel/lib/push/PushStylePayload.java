package com.vallera.podifi.android.client.whitelabel.lib.push;

/**
 * The style part of a push message, read from its JSON: the picture shown large in the
 * notification.
 */
public class PushStylePayload {
    private String bigPicture;

    public PushStylePayload() {
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(String bigPicture) {
        this.bigPicture = bigPicture;
    }
}
