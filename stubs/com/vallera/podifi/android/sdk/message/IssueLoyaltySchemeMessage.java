// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to joining a loyalty scheme.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.LoyaltyScheme;

public class IssueLoyaltySchemeMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_ALREADY_EXISTS, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final LoyaltyScheme loyaltyScheme;

    public IssueLoyaltySchemeMessage(Type type, LoyaltyScheme loyaltyScheme) {
        this.type = type;
        this.loyaltyScheme = loyaltyScheme;
    }

    public Type getType() {
        return type;
    }

    public LoyaltyScheme getLoyaltyScheme() {
        return loyaltyScheme;
    }
}
