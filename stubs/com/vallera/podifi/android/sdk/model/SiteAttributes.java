// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a site's links.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class SiteAttributes {
    private final JSONObject json;

    public SiteAttributes(JSONObject json) {
        this.json = json;
    }

    public String getWebsiteURL() {
        return Json.str(json, "websiteURL");
    }

    public String getBookingURL() {
        return Json.str(json, "bookingURL");
    }

    public String getTakeawayURL() {
        return Json.str(json, "takeawayURL");
    }

    public String getEventsURL() {
        return Json.str(json, "eventsURL");
    }

    public String getImage360URL() {
        return Json.str(json, "image360URL");
    }
}
