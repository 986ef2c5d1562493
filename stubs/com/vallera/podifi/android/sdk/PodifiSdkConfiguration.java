// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): which channel and server the
// client talks to.
package com.vallera.podifi.android.sdk;

public class PodifiSdkConfiguration {
    final String channelKey;
    final String serverUrl;
    final String whitelabelVersion;

    private PodifiSdkConfiguration(Builder builder) {
        channelKey = builder.channelKey;
        serverUrl = builder.serverUrl;
        whitelabelVersion = builder.whitelabelVersion;
    }

    public static class Builder {
        private String channelKey;
        private String serverUrl;
        private String whitelabelVersion;

        public Builder setChannelKey(String channelKey) {
            this.channelKey = channelKey;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setWhitelabelVersion(String whitelabelVersion) {
            this.whitelabelVersion = whitelabelVersion;
            return this;
        }

        public PodifiSdkConfiguration build() {
            return new PodifiSdkConfiguration(this);
        }
    }
}
