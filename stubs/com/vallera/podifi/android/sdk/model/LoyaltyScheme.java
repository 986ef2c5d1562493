// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a stamp or points card of the channel; issued copies carry the consumer's balance.
package com.vallera.podifi.android.sdk.model;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoyaltyScheme {
    public enum Type {
        STAMP, POINT
    }

    public enum State {
        OPEN, CLOSED
    }

    private final JSONObject json;

    public LoyaltyScheme(JSONObject json) {
        this.json = json;
    }

    /** A deep copy of the scheme's data: changing it leaves this scheme as it is. */
    public JSONObject toJson() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getLoyaltySchemeKey() {
        return Json.str(json, "loyaltySchemeKey");
    }

    public String getName() {
        return Json.str(json, "name");
    }

    public String getDescription() {
        return Json.str(json, "description");
    }

    public Type getType() {
        return Json.enumValue(Type.class, Json.str(json, "type"), Type.STAMP);
    }

    public LoyaltySchemeCollectionType getCollectionType() {
        return Json.enumValue(LoyaltySchemeCollectionType.class, Json.str(json, "collectionType"),
                LoyaltySchemeCollectionType.ANY);
    }

    public String getCardImageUrl() {
        return Json.str(json, "cardImageUrl");
    }

    public String getStampImageUrl() {
        return Json.str(json, "stampImageUrl");
    }

    public int getStampsPerRow() {
        return json.optInt("stampsPerRow", 5);
    }

    public String getAccountName() {
        return Json.str(json, "accountName");
    }

    public String getClosedMessage() {
        return Json.str(json, "closedMessage");
    }

    public Date getEnd() {
        return Json.date(json, "end");
    }

    public Date getExpiryDate() {
        return Json.date(json, "expiryDate");
    }

    /** Closed once its end date has passed. */
    public State getState() {
        Date end = getEnd();
        return end != null && end.getTime() < System.currentTimeMillis() ? State.CLOSED : State.OPEN;
    }

    public Date getStateChangedOn() {
        Date end = getEnd();
        return getState() == State.CLOSED ? end : Json.date(json, "issuedOn");
    }

    public List<Tag> getTags() {
        return Json.list(json, "tags", Tag::new);
    }

    public TermsAndConditions getTermsAndConditions() {
        return Json.obj(json, "termsAndConditions", TermsAndConditions::new);
    }

    public List<SiteGroup> getSiteGroups() {
        return Json.list(json, "siteGroups", SiteGroup::new);
    }

    /** The first of the scheme's sites. */
    public Site getSite() {
        List<Site> sites = Json.list(json, "sites", Site::new);
        return sites.isEmpty() ? null : sites.get(0);
    }

    public Location getLocation() {
        Site site = getSite();
        return site == null ? null : site.getLocation();
    }

    public List<Location> getLocations() {
        List<Location> locations = new ArrayList<>();
        for (Site site : Json.list(json, "sites", Site::new)) {
            if (site.getLocation() != null) {
                locations.add(site.getLocation());
            }
        }
        return locations;
    }

    public List<RewardTier> getRewardTiers() {
        return Json.list(json, "rewardTiers", RewardTier::new);
    }

    /** Null until the scheme is issued into a wallet. */
    public LoyaltySchemeBalance getLoyaltyPoints() {
        return Json.obj(json, "loyaltyPoints", LoyaltySchemeBalance::new);
    }

    public List<Transaction> getTransactionHistory() {
        return Json.list(json, "transactionHistory", Transaction::new);
    }
}
