// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a group of sites a loyalty scheme runs at.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class SiteGroup {
    private final String siteGroupKey;

    public SiteGroup(JSONObject json) {
        siteGroupKey = Json.str(json, "siteGroupKey");
    }

    public String getSiteGroupKey() {
        return siteGroupKey;
    }
}
