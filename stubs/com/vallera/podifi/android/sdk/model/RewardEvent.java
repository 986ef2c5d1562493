// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): what happens when a reward tier is collected.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class RewardEvent {
    public enum Type {
        OFFER, MESSAGE, SCREEN
    }

    private final JSONObject json;

    public RewardEvent(JSONObject json) {
        this.json = json;
    }

    public String getRewardEventKey() {
        return Json.str(json, "rewardEventKey");
    }

    public Type getType() {
        return Json.enumValue(Type.class, Json.str(json, "type"), null);
    }

    public String getName() {
        return Json.str(json, "name");
    }

    public String getScreen() {
        return Json.str(json, "screen");
    }

    public String getMessage() {
        return Json.str(json, "message");
    }

    public RewardOffer getRewardOffer() {
        return Json.obj(json, "rewardOffer", RewardOffer::new);
    }
}
