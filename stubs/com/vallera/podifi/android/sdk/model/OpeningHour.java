// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): one opening period of a day, times as "HH:mm".
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class OpeningHour {
    private final String startTime;
    private final String endTime;

    public OpeningHour(JSONObject json) {
        startTime = Json.str(json, "startTime");
        endTime = Json.str(json, "endTime");
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
