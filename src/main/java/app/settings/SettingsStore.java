package app.settings;

import android.content.Context;

import com.vallera.podifi.android.sdk.model.Configuration;

/**
 * The server's list and home-screen settings: hero tile style and border, tile ratio and safe
 * area, search distance and page sizes, geofence limit. Each falls back to a default when the
 * channel does not set it.
 */
public class SettingsStore extends settings.SettingsStore {

    public SettingsStore(Context context, Configuration configuration) {
        super(context, configuration);
    }

    /** "grid", "1fullsizesquare", "1plus2", "1fullsize" or anything else for a list. */
    public String getHeroStyleKey() {
        return preferences.getString("heroStyle", "list");
    }

    /** The gap between hero tiles, in dp. */
    public double getHeroBorder() {
        return number("heroBorder", 0);
    }

    /** The site search radius of the search panel, in metres. */
    public double getDistance() {
        return number("distance", getSearchDistance());
    }

    /** Width over height of a hero tile. */
    public double getRatio() {
        return number("ratio", 1.5);
    }

    /** The inset kept free on either side of full-width tiles, in dp. */
    public double getSafeArea() {
        return number("safeArea", 0);
    }

    /** The radius of the content and site searches, in metres. */
    public double getSearchDistance() {
        return number("searchDistance", 50000);
    }

    public int getWalletPageSize() {
        return (int) number("walletPageSize", 100);
    }

    public int getPageSize() {
        return (int) number("pageSize", 50);
    }

    /** How many geofences are set up around the nearest sites; 0 sets up none. */
    public int getGeofenceLimit() {
        return (int) number("geofenceLimit", 0);
    }

    /** A setting that the server may send as a number or as text. */
    private double number(String key, double defaultValue) {
        Object value = preferences.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
