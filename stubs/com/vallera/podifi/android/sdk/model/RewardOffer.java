// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the offer a reward event puts into the wallet.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class RewardOffer {
    private final JSONObject json;

    public RewardOffer(JSONObject json) {
        this.json = json;
    }

    /** The key of the channel offer (marked as reward offer) that is issued. */
    public String getRewardOfferKey() {
        return Json.str(json, "rewardOfferKey");
    }

    public String getName() {
        return Json.str(json, "name");
    }

    public String getStampImageUrl() {
        return Json.str(json, "stampImageUrl");
    }
}
