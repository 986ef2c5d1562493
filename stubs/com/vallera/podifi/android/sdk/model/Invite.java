// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): an invitation the consumer sent; its token goes into the shared text.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class Invite {
    private final JSONObject json;

    public Invite(JSONObject json) {
        this.json = json;
    }

    public String getInviteKey() {
        return Json.str(json, "inviteKey");
    }

    public String getName() {
        return Json.str(json, "name");
    }

    /** "Pending" or "Accepted". */
    public String getStatus() {
        return Json.str(json, "status");
    }

    public String getInviteToken() {
        return Json.str(json, "inviteToken");
    }
}
