package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.OpeningHour;
import com.vallera.podifi.android.sdk.model.Site;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * Cards in screen arguments. A bundle holds the card's kind and key; the card itself stays in
 * this process (the last card handed over for each item), so a screen reads back the very card,
 * or, after the process was restarted, the item the app cache holds under that key.
 */
public final class CardArguments {
    public static final String KEY_KIND = "card.kind";
    public static final String KEY_KEY = "card.key";
    public static final String KEY_SITE = "card.site";

    private static final Map<String, DisplayableCard> CARDS = new ConcurrentHashMap<>();

    private CardArguments() {
    }

    private static String id(int kind, String key) {
        return kind + ":" + key;
    }

    public static Bundle toBundle(DisplayableCard card) {
        Bundle bundle = new Bundle();
        if (card != null) {
            bundle.putInt(KEY_KIND, card.getKind());
            bundle.putString(KEY_KEY, card.getKey());
            Site site = card.getDisplaySite();
            if (site != null) {
                bundle.putString(KEY_SITE, site.getSiteKey());
            }
            CARDS.put(id(card.getKind(), card.getKey()), card);
        }
        return bundle;
    }

    /** The card a bundle names; null for a missing bundle or an item that is no longer known. */
    public static DisplayableCard fromBundle(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_KIND)) {
            return null;
        }
        int kind = bundle.getInt(KEY_KIND);
        String key = bundle.getString(KEY_KEY);
        DisplayableCard card = CARDS.get(id(kind, key));
        if (card != null) {
            return card;
        }
        AppCache cache = AppUtils.application == null ? null : AppUtils.application.appCache;
        if (cache == null) {
            return null;
        }
        Object item = null;
        if (kind == DisplayableResource.KIND_SITE) {
            item = cache.getSite(key);
        } else if (kind == DisplayableResource.KIND_OFFER) {
            item = cache.getOffer(key);
        } else if (kind == DisplayableResource.KIND_SCHEME) {
            item = cache.getLoyaltyScheme(key, true);
        }
        if (item == null) {
            return null;
        }
        DisplayableCard found = DisplayableCard.from(item);
        String siteKey = bundle.getString(KEY_SITE);
        return siteKey == null ? found : DisplayableCard.withDisplaySite(found, cache.getSite(siteKey));
    }

    /** The resource a bundle names: the card when known, else just its kind and key. */
    public static DisplayableResource resourceFromBundle(Bundle bundle) {
        DisplayableCard card = fromBundle(bundle);
        if (card != null) {
            return card;
        }
        return new DisplayableResource(bundle.getInt(KEY_KIND), bundle.getString(KEY_KEY));
    }

    /** Opening hours of one day, as bundles ("oh.start", "oh.end"). */
    public static final class OpeningTimes {
        private OpeningTimes() {
        }

        public static ArrayList<Bundle> toBundleList(List<OpeningHour> hours) {
            ArrayList<Bundle> result = new ArrayList<>();
            if (hours != null) {
                for (OpeningHour hour : hours) {
                    if (hour != null) {
                        Bundle b = new Bundle();
                        b.putString("oh.start", hour.getStartTime());
                        b.putString("oh.end", hour.getEndTime());
                        result.add(b);
                    }
                }
            }
            return result;
        }
    }

    /**
     * A scheme read back from its bundles: the scheme's own bundle (key "ls.loyaltySchemeKey")
     * and its balance bundle ("lb.pointsTotal"). It is the scheme the app holds under that key,
     * with that balance total.
     */
    public static final class LoyaltySchemeArgs {
        private final LoyaltyScheme scheme;

        public LoyaltySchemeArgs(Bundle schemeBundle, Bundle balanceBundle) {
            String key = schemeBundle == null ? null : schemeBundle.getString("ls.loyaltySchemeKey");
            AppCache cache = AppUtils.application == null ? null : AppUtils.application.appCache;
            LoyaltyScheme original = cache == null ? null : cache.getLoyaltyScheme(key, true);
            LoyaltyScheme result = original;
            if (original != null && balanceBundle != null && balanceBundle.containsKey("lb.pointsTotal")) {
                try {
                    JSONObject json = original.toJson();
                    JSONObject points = json.optJSONObject("loyaltyPoints");
                    if (points != null) {
                        points.put("pointsTotal", balanceBundle.getInt("lb.pointsTotal"));
                    }
                    result = new LoyaltyScheme(json);
                } catch (Exception e) {
                    Timber.w(e, "Could not apply the new balance of %s", key);
                }
            }
            this.scheme = result;
        }

        public LoyaltyScheme getScheme() {
            return scheme;
        }
    }
}
