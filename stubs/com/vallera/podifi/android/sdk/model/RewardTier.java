// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a reward of a loyalty scheme and the stamps or points it costs.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

import java.util.List;

public class RewardTier {
    private final JSONObject json;

    public RewardTier(JSONObject json) {
        this.json = json;
    }

    public String getRewardTierKey() {
        return Json.str(json, "rewardTierKey");
    }

    public String getName() {
        return Json.str(json, "name");
    }

    public LoyaltyScheme.Type getType() {
        return Json.enumValue(LoyaltyScheme.Type.class, Json.str(json, "type"), null);
    }

    public int getPointValue() {
        return json.optInt("pointValue");
    }

    public boolean isAutoTrigger() {
        return json.optBoolean("autoTrigger");
    }

    public List<RewardEvent> getRewardEvents() {
        return Json.list(json, "rewardEvents", RewardEvent::new);
    }
}
