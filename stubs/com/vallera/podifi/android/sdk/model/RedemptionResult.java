// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): what a redemption changed: the wallet items and the screen to show.
package com.vallera.podifi.android.sdk.model;

import java.util.List;

public class RedemptionResult {
    private final List<Object> wallet;
    private final RedemptionAction action;

    public RedemptionResult(List<Object> wallet, RedemptionAction action) {
        this.wallet = wallet;
        this.action = action;
    }

    /** The changed wallet items (Offer or LoyaltyScheme). */
    public List<Object> getWallet() {
        return wallet;
    }

    public RedemptionAction getAction() {
        return action;
    }
}
