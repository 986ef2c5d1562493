// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to saving an offer into the wallet.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.Offer;

public class IssueOfferMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_ALREADY_ISSUED, FAILED_NO_CONNECTION, FAILED_NOT_FOUND, FAILED_UNAUTHORIZED
    }

    private final Type type;
    private final Offer offer;

    public IssueOfferMessage(Type type, Offer offer) {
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
