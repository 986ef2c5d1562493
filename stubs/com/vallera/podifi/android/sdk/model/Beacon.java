// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a site's beacon or geofence and the message it brings up.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class Beacon {
    private final JSONObject json;

    public Beacon(JSONObject json) {
        this.json = json;
    }

    public String getSiteKey() {
        return Json.str(json, "siteKey");
    }

    public String getScreen() {
        return Json.str(json, "screen");
    }

    public String getAction() {
        return Json.str(json, "action");
    }

    public String getTitle() {
        return Json.str(json, "title");
    }

    public String getScreenTitle() {
        return Json.str(json, "screenTitle");
    }

    public String getResource() {
        return Json.str(json, "resource");
    }

    public String getMessage() {
        return Json.str(json, "message");
    }

    public boolean isPost() {
        return json.optBoolean("post");
    }
}
