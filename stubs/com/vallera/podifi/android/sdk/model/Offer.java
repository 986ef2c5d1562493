// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): an offer of the channel; issued copies in a wallet carry a transaction id.
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

public class Offer {
    private final JSONObject json;

    public Offer(JSONObject json) {
        this.json = json;
    }

    public String getOfferKey() {
        return Json.str(json, "offerKey");
    }

    public String getName() {
        return Json.str(json, "name");
    }

    public String getDescription() {
        return Json.str(json, "description");
    }

    public String getImageUri() {
        return Json.str(json, "imageUri");
    }

    public Date getPublishedOn() {
        return Json.date(json, "publishedOn");
    }

    public Date getEnd() {
        return Json.date(json, "end");
    }

    public List<Tag> getTags() {
        return Json.list(json, "tags", Tag::new);
    }

    public boolean isRewardOffer() {
        return json.optBoolean("rewardOffer");
    }

    public boolean getVerificationRequired() {
        return json.optBoolean("verificationRequired");
    }

    public TermsAndConditions getTermsAndConditions() {
        return Json.obj(json, "termsAndConditions", TermsAndConditions::new);
    }

    public String getPassbookUrl() {
        return Json.str(json, "passbookUrl");
    }

    /** Null until the offer is issued into a wallet. */
    public String getTransactionId() {
        return Json.str(json, "transactionId");
    }
}
