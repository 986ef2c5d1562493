// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a sign-in service's token that logs a consumer in.
package com.vallera.podifi.android.sdk.model;

public class AccessToken {
    private final AccessTokenType type;
    private final String accessToken;

    private AccessToken(AccessTokenType type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }

    public AccessTokenType getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class Builder {
        private AccessTokenType type;
        private String accessToken;

        public Builder setType(AccessTokenType type) {
            this.type = type;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public AccessToken build() {
            return new AccessToken(type, accessToken);
        }
    }
}
