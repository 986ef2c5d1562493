// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a site's opening periods per weekday and on bank holidays.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

import java.util.List;

public class OpeningHours {
    private final JSONObject json;

    public OpeningHours(JSONObject json) {
        this.json = json;
    }

    private List<OpeningHour> day(String name) {
        return Json.list(json, name, OpeningHour::new);
    }

    public List<OpeningHour> getMonday() {
        return day("monday");
    }

    public List<OpeningHour> getTuesday() {
        return day("tuesday");
    }

    public List<OpeningHour> getWednesday() {
        return day("wednesday");
    }

    public List<OpeningHour> getThursday() {
        return day("thursday");
    }

    public List<OpeningHour> getFriday() {
        return day("friday");
    }

    public List<OpeningHour> getSaturday() {
        return day("saturday");
    }

    public List<OpeningHour> getSunday() {
        return day("sunday");
    }

    public List<OpeningHour> getBankHolidays() {
        return day("bankHolidays");
    }
}
