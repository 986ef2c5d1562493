// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a tile's display settings.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class HeroImageSettings {
    private final JSONObject json;

    public HeroImageSettings(JSONObject json) {
        this.json = json;
    }

    public DataCapture getDataCapture() {
        return Json.obj(json, "dataCapture", DataCapture::new);
    }

    public String getBackgroundColour() {
        return Json.str(json, "backgroundColour");
    }

    public String getTextColour() {
        return Json.str(json, "textColour");
    }

    public String getTextAlign() {
        return Json.str(json, "textAlign");
    }

    public String getVerticalAlign() {
        return Json.str(json, "verticalAlign");
    }

    public String getTextOnImage() {
        return Json.str(json, "textOnImage");
    }
}
