// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): one stamp of a card collected site by site.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class LoyaltySchemeBalanceStampCollection {
    private final JSONObject json;

    public LoyaltySchemeBalanceStampCollection(JSONObject json) {
        this.json = json;
    }

    public int getStamp() {
        return json.optInt("stamp");
    }

    public boolean isCollected() {
        return json.optBoolean("collected");
    }

    public Site getSite() {
        return Json.obj(json, "site", Site::new);
    }
}
