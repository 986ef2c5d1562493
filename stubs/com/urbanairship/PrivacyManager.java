// Stand-in for the Urban Airship SDK PrivacyManager, under the short names the code uses: d is
// the set of enabled features (bit flags; 4 is push), g(features) sets it and c(features)
// turns features off. See UAirship and README "Stand-ins".
package com.urbanairship;

public final class PrivacyManager {
    public static final int FEATURE_PUSH = 4;
    public static final int FEATURE_ALL = 0xFF;

    public volatile int d = FEATURE_ALL;

    public void g(int features) {
        d = features;
    }

    public void c(int features) {
        d = d & ~features;
    }

    public boolean isEnabled(int feature) {
        return (d & feature) == feature;
    }
}
