// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to asking for the data a web tile is opened with.
package com.vallera.podifi.android.sdk.message;

public class GetHeroImagePayloadMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final byte[] payload;

    public GetHeroImagePayloadMessage(Type type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public Type getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }
}
