// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a tag of the channel's content.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class Tag {
    private final String tagKey;
    private final String name;

    public Tag(JSONObject json) {
        tagKey = Json.str(json, "tagKey");
        name = Json.str(json, "name");
    }

    public String getTagKey() {
        return tagKey;
    }

    public String getName() {
        return name;
    }
}
