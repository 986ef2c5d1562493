// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the form a tile asks to fill in before its screen opens.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

import java.util.List;

public class DataCapture {
    private final List<String> fields;
    private final String message;

    public DataCapture(JSONObject json) {
        fields = Json.strings(json, "fields");
        message = Json.str(json, "message");
    }

    public List<String> getFields() {
        return fields;
    }

    public String getMessage() {
        return message;
    }
}
