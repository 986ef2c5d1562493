// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a site of the channel (address, position, opening hours, contacts).
package com.vallera.podifi.android.sdk.model;

import android.location.Location;

import org.json.JSONObject;

import java.util.List;

public class Site {
    private final JSONObject json;

    public Site(JSONObject json) {
        this.json = json;
    }

    public String getSiteKey() {
        return Json.str(json, "siteKey");
    }

    public String getUuid() {
        return Json.str(json, "uuid");
    }

    public String getName() {
        return Json.str(json, "name");
    }

    public String getDescription() {
        return Json.str(json, "description");
    }

    public String getImageUrl() {
        return Json.str(json, "imageUrl");
    }

    public Address getAddress() {
        return Json.obj(json, "address", Address::new);
    }

    public Location getLocation() {
        return Json.location(json.optJSONObject("address"));
    }

    public OpeningHours getOpeningHours() {
        return Json.obj(json, "openingHours", OpeningHours::new);
    }

    public String getOpeningDetails() {
        return Json.str(json, "openingDetails");
    }

    public List<String> getSiteGroupKeys() {
        return Json.strings(json, "siteGroupKeys");
    }

    public String getContactPhone() {
        return Json.str(json, "contactPhone");
    }

    public String getContactEmail() {
        return Json.str(json, "contactEmail");
    }

    public String getContactName() {
        return Json.str(json, "contactName");
    }

    public String getAccountKey() {
        return Json.str(json, "accountKey");
    }

    public List<String> getPods() {
        return Json.strings(json, "pods");
    }

    public boolean isHidden() {
        return json.optBoolean("hidden");
    }

    public String getLocationRadius() {
        return Json.str(json, "locationRadius");
    }

    public SiteAttributes getAttributes() {
        return Json.obj(json, "attributes", SiteAttributes::new);
    }
}
