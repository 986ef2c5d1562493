// Stand-in for the Urban Airship (Airship) SDK AirshipConfigOptions, under the short names the
// code uses: Builder fields c (app key), d (app secret), p and q (two on/off settings the app
// sets), and b() builds. Airship is not served here; see UAirship and README "Stand-ins".
package com.urbanairship;

public final class AirshipConfigOptions {
    public final String appKey;
    public final String appSecret;
    public final boolean p;
    public final boolean q;

    AirshipConfigOptions(Builder builder) {
        this.appKey = builder.c;
        this.appSecret = builder.d;
        this.p = builder.p;
        this.q = builder.q;
    }

    public static final class Builder {
        public String c;
        public String d;
        public boolean p;
        public boolean q;

        public AirshipConfigOptions b() {
            return new AirshipConfigOptions(this);
        }
    }
}
