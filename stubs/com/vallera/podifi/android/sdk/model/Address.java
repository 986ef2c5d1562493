// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a site's postal address and position.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class Address {
    private final JSONObject json;

    public Address(JSONObject json) {
        this.json = json;
    }

    public String getAddressLineOne() {
        return Json.str(json, "addressLineOne");
    }

    public String getAddressLineTwo() {
        return Json.str(json, "addressLineTwo");
    }

    public String getCity() {
        return Json.str(json, "city");
    }

    public String getPostCode() {
        return Json.str(json, "postCode");
    }

    public double getLatitude() {
        return json.optDouble("latitude", 0);
    }

    public double getLongitude() {
        return json.optDouble("longitude", 0);
    }
}
