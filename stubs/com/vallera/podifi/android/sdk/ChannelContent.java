// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the channel's content,
// read from the data file shipped beside the stand-in (podifi-channel.json), and the server's search.
package com.vallera.podifi.android.sdk;

import android.location.Location;

import com.vallera.podifi.android.sdk.model.Configuration;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.Invite;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.Offer;
import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResourceTypes;
import com.vallera.podifi.android.sdk.model.SearchResult;
import com.vallera.podifi.android.sdk.model.Site;
import com.vallera.podifi.android.sdk.model.Tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class ChannelContent {
    static final String DATA_FILE = "/podifi-channel.json";

    private final JSONObject channel;

    private ChannelContent(JSONObject channel) {
        this.channel = channel;
    }

    /** The content of the channel with this key, or null when the data file has no such channel. */
    static ChannelContent load(String channelKey) {
        try (InputStream in = ChannelContent.class.getResourceAsStream(DATA_FILE)) {
            if (in == null || channelKey == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Channel content comes only from the bundled file, read once when the client is made,
            // so it never changes while the app runs. A missing or unparsable file gives null
            // here, which PodifiSdk then reports as an unknown channel.
            JSONObject channels = new JSONObject(ImageServer.rebase(out.toString("UTF-8"))).optJSONObject("channels");
            JSONObject channel = channels == null ? null : channels.optJSONObject(channelKey);
            return channel == null ? null : new ChannelContent(channel);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    JSONObject configuration() {
        JSONObject configuration = channel.optJSONObject("configuration");
        return configuration != null ? configuration : new JSONObject();
    }

    boolean allowsDeviceOwnershipChange() {
        return channel.optBoolean("allowDeviceOwnershipChange", true);
    }

    List<JSONObject> all(String list) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray items = channel.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++) {
            out.add(items.optJSONObject(i));
        }
        return out;
    }

    /** The item of the list whose keyField is key, or null. */
    JSONObject find(String list, String keyField, String key) {
        for (JSONObject item : all(list)) {
            if (key != null && key.equals(item.optString(keyField))) {
                return item;
            }
        }
        return null;
    }

    JSONObject site(String key) {
        return find("sites", "siteKey", key);
    }

    JSONObject offer(String key) {
        return find("offers", "offerKey", key);
    }

    JSONObject scheme(String key) {
        return find("loyaltySchemes", "loyaltySchemeKey", key);
    }

    /** A tile of the home, menu or welcome screen. */
    JSONObject heroImage(String key) {
        for (String screen : new String[]{"home", "menu", "welcome"}) {
            for (JSONObject image : heroImages(screen)) {
                if (key != null && key.equals(image.optString("heroImageKey"))) {
                    return image;
                }
            }
        }
        return null;
    }

    private List<JSONObject> heroImages(String screen) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject heroImages = channel.optJSONObject("heroImages");
        JSONArray images = heroImages == null ? null : heroImages.optJSONArray(screen);
        for (int i = 0; images != null && i < images.length(); i++) {
            out.add(images.optJSONObject(i));
        }
        return out;
    }

    /** Published and not ended (offers and schemes keep their dates under the same names). */
    static boolean current(JSONObject item) {
        // Start and end dates are compared with the device's own clock, so in this stub changing
        // the device time decides whether an offer or scheme counts as current.
        long now = System.currentTimeMillis();
        Date start = new Offer(item).getPublishedOn();
        Date end = new Offer(item).getEnd();
        return (start == null || start.getTime() <= now) && (end == null || end.getTime() > now);
    }

    /** An offer as the consumer sees it: tags resolved, and the wallet entry's ids once issued. */
    JSONObject offerJson(JSONObject offer, JSONObject walletEntry) {
        JSONObject json = copy(offer);
        put(json, "tags", tags(offer));
        if (walletEntry != null) {
            put(json, "transactionId", walletEntry.opt("transactionId"));
            put(json, "issuedOn", walletEntry.opt("issuedOn"));
        }
        return json;
    }

    /** A loyalty scheme as the consumer sees it: tags and sites resolved, and the balance once issued. */
    JSONObject schemeJson(JSONObject scheme, JSONObject balance) {
        JSONObject json = copy(scheme);
        put(json, "tags", tags(scheme));
        JSONArray sites = new JSONArray();
        for (String key : strings(scheme, "siteKeys")) {
            if (site(key) != null) {
                sites.put(site(key));
            }
        }
        put(json, "sites", sites);
        if (balance != null) {
            JSONObject points = new JSONObject();
            put(points, "transactionId", balance.opt("transactionId"));
            put(points, "pointsTotal", balance.optInt("pointsTotal"));
            put(points, "passbookUrl", scheme.opt("passbookUrl"));
            JSONArray stamps = new JSONArray();
            if (collectedBySite(scheme)) {
                List<String> collected = strings(balance, "collected");
                for (int i = 0; i < sites.length(); i++) {
                    JSONObject stamp = new JSONObject();
                    put(stamp, "stamp", i + 1);
                    put(stamp, "collected", collected.contains(sites.optJSONObject(i).optString("siteKey")));
                    put(stamp, "site", sites.optJSONObject(i));
                    stamps.put(stamp);
                }
            }
            put(points, "stampCollection", stamps);
            put(json, "loyaltyPoints", points);
            put(json, "transactionHistory", balance.optJSONArray("history"));
            put(json, "issuedOn", balance.opt("issuedOn"));
        }
        return json;
    }

    /** UNIQUE and ORDERED schemes collect one stamp per site. */
    static boolean collectedBySite(JSONObject scheme) {
        String type = scheme.optString("collectionType").toUpperCase(Locale.ENGLISH);
        return "UNIQUE".equals(type) || "ORDERED".equals(type);
    }

    /** The consumer's issued offers and loyalty schemes, oldest first. */
    List<Object> wallet(JSONObject consumer) {
        List<Object> wallet = new ArrayList<>();
        JSONArray offers = consumer.optJSONArray("offers");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject entry = offers.optJSONObject(i);
            JSONObject offer = offer(entry.optString("offerKey"));
            if (offer != null) {
                wallet.add(new Offer(offerJson(offer, entry)));
            }
        }
        JSONObject schemes = consumer.optJSONObject("schemes");
        for (String key : keys(schemes)) {
            JSONObject scheme = scheme(key);
            if (scheme != null) {
                wallet.add(new LoyaltyScheme(schemeJson(scheme, schemes.optJSONObject(key))));
            }
        }
        return wallet;
    }

    SearchResult search(Search search, JSONObject consumer) {
        List<SearchResourceTypes> types = search.getTypes();
        List<HeroImage> home = tiles(types.contains(SearchResourceTypes.heroImageType()) ? "home" : null);
        List<HeroImage> welcome = tiles(types.contains(SearchResourceTypes.welcomeImageType()) ? "welcome" : null);
        List<HeroImage> menu = tiles(types.contains(SearchResourceTypes.menuImageType()) ? "menu" : null);
        List<Site> sites = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        List<Object> nearby = new ArrayList<>();
        List<Object> wallet = new ArrayList<>();
        List<Invite> invites = new ArrayList<>();
        Configuration configuration = null;
        if (types.contains(SearchResourceTypes.tagType())) {
            for (JSONObject tag : all("tags")) {
                tags.add(new Tag(tag));
            }
        }
        if (types.contains(SearchResourceTypes.configurationType())) {
            configuration = new Configuration(configuration());
        }
        if (types.contains(SearchResourceTypes.siteType())) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject site : all("sites")) {
                if (matches(search, site, site) && distance(search, site) <= limit(search)) {
                    found.add(site);
                }
            }
            for (JSONObject site : nearestFirst(search, found)) {
                sites.add(new Site(site));
            }
        }
        if (types.contains(SearchResourceTypes.nearbyType())) {
            List<JSONObject> found = new ArrayList<>();
            for (String list : new String[]{"offers", "loyaltySchemes"}) {
                for (JSONObject item : all(list)) {
                    if (!item.optBoolean("rewardOffer") && current(item) && matches(search, item, null)
                            && distance(search, item) <= limit(search)) {
                        found.add(item);
                    }
                }
            }
            for (JSONObject item : nearestFirst(search, found)) {
                nearby.add(item.has("offerKey") ? new Offer(offerJson(item, walletEntry(consumer, item)))
                        : new LoyaltyScheme(schemeJson(item, balance(consumer, item))));
            }
        }
        if (types.contains(SearchResourceTypes.walletType()) && consumer != null) {
            wallet.addAll(wallet(consumer));
        }
        if (types.contains(SearchResourceTypes.inviteType()) && consumer != null) {
            JSONArray list = consumer.optJSONArray("invites");
            for (int i = 0; list != null && i < list.length(); i++) {
                invites.add(new Invite(list.optJSONObject(i)));
            }
        }
        return new SearchResult(home, welcome, menu, sites, tags, nearby, wallet, invites, configuration);
    }

    private List<HeroImage> tiles(String screen) {
        List<HeroImage> out = new ArrayList<>();
        for (JSONObject image : screen == null ? new ArrayList<JSONObject>() : heroImages(screen)) {
            out.add(new HeroImage(image));
        }
        return out;
    }

    static JSONObject walletEntry(JSONObject consumer, JSONObject offer) {
        JSONArray offers = consumer == null ? null : consumer.optJSONArray("offers");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            if (offer.optString("offerKey").equals(offers.optJSONObject(i).optString("offerKey"))) {
                return offers.optJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject balance(JSONObject consumer, JSONObject scheme) {
        JSONObject schemes = consumer == null ? null : consumer.optJSONObject("schemes");
        return schemes == null ? null : schemes.optJSONObject(scheme.optString("loyaltySchemeKey"));
    }

    /** Free text in the name, description or address. */
    private boolean matches(Search search, JSONObject item, JSONObject site) {
        String text = search.getSearchText();
        if (text != null && !text.trim().isEmpty()) {
            StringBuilder haystack = new StringBuilder(item.optString("name")).append(' ')
                    .append(item.optString("description"));
            JSONObject address = site == null ? null : site.optJSONObject("address");
            if (address != null) {
                for (String field : new String[]{"addressLineOne", "addressLineTwo", "city", "postCode"}) {
                    haystack.append(' ').append(address.optString(field));
                }
            }
            return haystack.toString().toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
        }
        return true;
    }

    private static double limit(Search search) {
        return search.getLocation() == null || search.getDistance() <= 0 ? Double.MAX_VALUE : search.getDistance();
    }

    /** Kilometres from the search's location to a site, or to the nearest site of an offer or scheme. */
    private double distance(Search search, JSONObject item) {
        Location from = search.getLocation();
        if (from == null) {
            return 0;
        }
        List<JSONObject> places = new ArrayList<>();
        if (item.has("siteKey")) {
            places.add(item);
        }
        for (String key : strings(item, "siteKeys")) {
            if (site(key) != null) {
                places.add(site(key));
            }
        }
        if (places.isEmpty()) {
            return 0;
        }
        double nearest = Double.MAX_VALUE;
        for (JSONObject place : places) {
            Location at = new Site(place).getLocation();
            if (at != null) {
                nearest = Math.min(nearest, from.distanceTo(at) / 1000.0);
            }
        }
        return nearest;
    }

    private List<JSONObject> nearestFirst(final Search search, List<JSONObject> items) {
        if (search.getLocation() != null) {
            Collections.sort(items, (a, b) -> Double.compare(distance(search, a), distance(search, b)));
        }
        return search.getSize() > 0 && items.size() > search.getSize() ? items.subList(0, search.getSize()) : items;
    }

    private List<JSONObject> tagObjects(JSONObject item) {
        List<JSONObject> out = new ArrayList<>();
        for (String key : strings(item, "tags")) {
            JSONObject tag = find("tags", "tagKey", key);
            if (tag != null) {
                out.add(tag);
            }
        }
        return out;
    }

    private JSONArray tags(JSONObject item) {
        return new JSONArray(tagObjects(item));
    }

    static List<String> strings(JSONObject o, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
            out.add(it.next());
        }
        return out;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
