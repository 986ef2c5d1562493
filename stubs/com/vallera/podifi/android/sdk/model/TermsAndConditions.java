// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the terms and conditions of an offer or loyalty scheme.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class TermsAndConditions {
    private final JSONObject json;

    public TermsAndConditions(JSONObject json) {
        this.json = json;
    }

    public String getTermsAndConditionsKey() {
        return Json.str(json, "termsAndConditionsKey");
    }

    public String getName() {
        return Json.str(json, "name");
    }

    public String getDetails() {
        return Json.str(json, "details");
    }

    public String getAccountKey() {
        return Json.str(json, "accountKey");
    }
}
