// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a consumer account as the server returns it, or the details the app sends (Builder).
package com.vallera.podifi.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Consumer {
    private final JSONObject json;

    public Consumer(JSONObject json) {
        this.json = json;
    }

    public String getUserName() {
        return Json.str(json, "userName");
    }

    public String getEmail() {
        return Json.str(json, "email");
    }

    public String getPhoneNumber() {
        return Json.str(json, "phoneNumber");
    }

    /** The number on the consumer's membership card, given by the server. */
    public String getMembershipNumber() {
        return Json.str(json, "membershipNumber");
    }

    /** The consumer's membership photo, if any. */
    public String getImageUrl() {
        return Json.str(json, "imageUrl");
    }

    /** Only set on details sent by the app; the server never returns it. */
    public String getPassword() {
        return Json.str(json, "password");
    }

    public boolean getEmailVerified() {
        return json.optBoolean("emailVerified");
    }

    public boolean getSmsVerified() {
        return json.optBoolean("smsVerified");
    }

    /** Whether the app should ask for a rating. */
    public boolean getRateApp() {
        return json.optBoolean("rateApp");
    }

    /** A copy: changing it changes nothing until it is sent back through a Builder. */
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<>();
        JSONObject values = json.optJSONObject("attributes");
        for (Iterator<String> keys = values == null ? null : values.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            attributes.put(key, Json.str(values, key));
        }
        return attributes;
    }

    /** Whether the given field was set (the server updates only the fields that are). */
    public boolean has(String field) {
        return json.has(field);
    }

    public static class Builder {
        private final JSONObject json;

        public Builder() {
            json = new JSONObject();
        }

        public Builder(Consumer consumer) {
            try {
                json = new JSONObject(consumer.json.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private Builder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder setUserName(String userName) {
            return put("userName", userName);
        }

        public Builder setEmail(String email) {
            return put("email", email);
        }

        public Builder setPhoneNumber(String phoneNumber) {
            return put("phoneNumber", phoneNumber);
        }

        public Builder setPassword(CharSequence password) {
            return put("password", password == null ? null : password.toString());
        }

        public Builder setRateApp(boolean rateApp) {
            return put("rateApp", rateApp);
        }

        public Builder setAttributes(Map<String, String> attributes) {
            return put("attributes", attributes == null ? null : new JSONObject(attributes));
        }

        public Consumer build() {
            return new Consumer(json);
        }
    }
}
