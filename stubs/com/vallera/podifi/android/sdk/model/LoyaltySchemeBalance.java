// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the consumer's balance on an issued loyalty scheme.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

import java.util.List;

public class LoyaltySchemeBalance {
    private final JSONObject json;

    public LoyaltySchemeBalance(JSONObject json) {
        this.json = json;
    }

    public String getTransactionId() {
        return Json.str(json, "transactionId");
    }

    public int getPointsTotal() {
        return json.optInt("pointsTotal");
    }

    /** For UNIQUE and ORDERED schemes one entry per site, else empty. */
    public List<LoyaltySchemeBalanceStampCollection> getStampCollection() {
        return Json.list(json, "stampCollection", LoyaltySchemeBalanceStampCollection::new);
    }

    public String getPassbookUrl() {
        return Json.str(json, "passbookUrl");
    }
}
