// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the channel's settings the app reads at start.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Configuration {
    private final Map<String, Object> values;

    private Configuration(Map<String, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public Configuration(JSONObject json) {
        this((Map<String, Object>) Json.plain(json));
    }

    public static Configuration get(Map<String, Object> values) {
        return new Configuration(values == null ? new HashMap<String, Object>() : values);
    }

    public Map<String, Object> asMap() {
        return values;
    }
}
