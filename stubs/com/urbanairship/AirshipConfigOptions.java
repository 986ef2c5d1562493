// Stand-in for the Urban Airship (Airship) SDK AirshipConfigOptions: the code sets the Builder's
// fields appKey, appSecret, p and q (two on/off settings, under their short names), and build()
// makes the options. Airship is not served here; see UAirship and README "Stand-ins".
package com.urbanairship;

public final class AirshipConfigOptions {
    public final String appKey;
    public final String appSecret;
    public final boolean p;
    public final boolean q;

    AirshipConfigOptions(Builder builder) {
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.p = builder.p;
        this.q = builder.q;
    }

    public static final class Builder {
        public String appKey;
        public String appSecret;
        public boolean p;
        public boolean q;

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
