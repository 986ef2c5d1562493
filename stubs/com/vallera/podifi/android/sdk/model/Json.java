// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): reads the plain JSON the in-process server hands to the models.
package com.vallera.podifi.android.sdk.model;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Json {
    interface Maker<T> {
        T make(JSONObject json);
    }

    private Json() {
    }

    static String str(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optString(key);
    }

    static <T> T obj(JSONObject o, String key, Maker<T> maker) {
        JSONObject value = o == null ? null : o.optJSONObject(key);
        return value == null ? null : maker.make(value);
    }

    /** Absent lists read as empty ones. */
    static <T> List<T> list(JSONObject o, String key, Maker<T> maker) {
        List<T> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject item = a.optJSONObject(i);
            if (item != null) {
                out.add(maker.make(item));
            }
        }
        return out;
    }

    static List<String> strings(JSONObject o, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    /** Milliseconds, "yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss" (UTC). */
    static Date date(JSONObject o, String key) {
        if (o == null || o.isNull(key)) {
            return null;
        }
        Object value = o.opt(key);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = String.valueOf(value);
        SimpleDateFormat format = new SimpleDateFormat(
                text.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static <E extends Enum<E>> E enumValue(Class<E> type, String name, E fallback) {
        if (name == null) {
            return fallback;
        }
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    static Location location(JSONObject address) {
        if (address == null || !address.has("latitude") || !address.has("longitude")) {
            return null;
        }
        Location location = new Location("server");
        location.setLatitude(address.optDouble("latitude"));
        location.setLongitude(address.optDouble("longitude"));
        return location;
    }

    /** JSON objects become maps, arrays lists, JSON null plain null. */
    static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
