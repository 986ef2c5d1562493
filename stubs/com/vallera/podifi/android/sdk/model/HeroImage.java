// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a tile of the home, menu or welcome screen.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

public class HeroImage {
    public enum HeroVerificationMethod {
        NONE, EMAIL, SMS
    }

    private final JSONObject json;

    public HeroImage(JSONObject json) {
        this.json = json;
    }

    public String getHeroImageKey() {
        return Json.str(json, "heroImageKey");
    }

    public HeroImageScreen getScreen() {
        return Json.enumValue(HeroImageScreen.class, Json.str(json, "screen"), null);
    }

    public String getResource() {
        return Json.str(json, "resource");
    }

    public HeroImageDisplayMode getDisplayMode() {
        return Json.enumValue(HeroImageDisplayMode.class, Json.str(json, "displayMode"), null);
    }

    public Integer getOrder() {
        return json.optInt("order");
    }

    /** The position of a welcome image in the welcome carousel. */
    public int getSequence() {
        return json.optInt("sequence");
    }

    public String getImageUrl() {
        return Json.str(json, "imageUrl");
    }

    public String getSecondaryImageUrl() {
        return Json.str(json, "secondaryImageUrl");
    }

    public String getScreenTitle() {
        return Json.str(json, "screenTitle");
    }

    public boolean isPost() {
        return json.optBoolean("post");
    }

    public HeroVerificationMethod getVerificationMethod() {
        return Json.enumValue(HeroVerificationMethod.class, Json.str(json, "verificationMethod"),
                HeroVerificationMethod.NONE);
    }

    /** Never null: a tile without settings has empty ones. */
    public HeroImageSettings getSettings() {
        JSONObject settings = json.optJSONObject("settings");
        return new HeroImageSettings(settings != null ? settings : new JSONObject());
    }
}
