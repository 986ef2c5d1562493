// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to taking an offer out of the wallet.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.Offer;

public class DeleteOfferMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final Offer offer;

    public DeleteOfferMessage(Type type, Offer offer) {
        this.type = type;
        this.offer = offer;
    }

    public Type getType() {
        return type;
    }

    public Offer getOffer() {
        return offer;
    }
}
