/*
 * Flattens the server configuration into one Bundle. The nested "settings" map is copied first,
 * then the top-level entries, each through the put call that matches its Java type. Subclasses
 * read typed values from preferences. loginMode and parseVersion here accept loose input, so a
 * number sent as text still reads as a number.
 */
package settings;

import android.content.Context;
import android.os.Bundle;

import com.vallera.podifi.android.sdk.model.Configuration;

import java.io.Serializable;
import java.util.Map;

/**
 * The channel's configuration from the server and its settings, read as a Bundle: each
 * top-level value of the configuration, and each value of its "settings" object, under its own
 * key. The more specific stores (app.settings.SettingsStore, AppSettings) add typed accessors on top.
 */
public class SettingsStore {

    public final Context context;
    public final Configuration configuration;
    public final Bundle preferences;

    public SettingsStore(Context context, Configuration configuration) {
        this.context = context;
        // A null configuration is replaced by what Configuration.get(null) returns, and asMap
        // below runs on that instead.
        this.configuration = configuration != null ? configuration : Configuration.get(null);
        this.preferences = new Bundle();
        Map<String, Object> map = this.configuration.asMap();
        Object nested = map.get("settings");
        // Nested settings go in first and top-level entries second, so when both hold a key the
        // top-level value overwrites the nested one.
        if (nested instanceof Map) {
            putAll((Map<?, ?>) nested);
        }
        putAll(map);
    }

    private void putAll(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                preferences.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                preferences.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                // A long that fits in an int is stored as an int. For example, 42L reads back as
                // 42 from getInt, while 3000000000L stays a long.
                long number = (Long) value;
                if (number == (int) number) {
                    preferences.putInt(key, (int) number);
                } else {
                    preferences.putLong(key, number);
                }
            } else if (value instanceof Number) {
                preferences.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                preferences.putString(key, (String) value);
            } else if (value instanceof Serializable) {
                preferences.putSerializable(key, (Serializable) value);
            }
        }
    }

    /** How consumers log in: 2 means through the external identity service. */
    public int loginMode() {
        Object value = preferences.get("loginMode");
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Text such as " 2 " is trimmed and parsed. Unparsable text, a missing key and any other
        // type all give 0.
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** "4.2.1" gives {4, 2, 1}; null or blank gives null (no version required). */
    public int[] parseVersion(String version) {
        if (version == null || version.trim().isEmpty()) {
            return null;
        }
        // Splits on runs of non-digits. For example, "v4.2-beta1" gives "", "4", "2", "1", and the
        // empty leading part is skipped below, leaving {4, 2, 1}.
        String[] parts = version.trim().split("[^0-9]+");
        int count = 0;
        int[] numbers = new int[parts.length];
        for (String part : parts) {
            if (!part.isEmpty()) {
                try {
                    numbers[count++] = Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    // A digit run too long for an int, such as 99999999999, becomes
                    // Integer.MAX_VALUE instead of failing.
                    numbers[count++] = Integer.MAX_VALUE;
                }
            }
        }
        int[] result = new int[count];
        System.arraycopy(numbers, 0, result, 0, count);
        // Input with no digits at all, such as "beta", ends with count 0 and gives null, just as
        // blank input does.
        return count == 0 ? null : result;
    }
}
