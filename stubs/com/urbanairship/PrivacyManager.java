// Stand-in for the Urban Airship SDK PrivacyManager: the set of enabled features (bit flags;
// FEATURE_PUSH is push), which setEnabledFeatures sets and disable turns off; combine joins
// flags into one value. See UAirship and README "Stand-ins".
package com.urbanairship;

public final class PrivacyManager {
    public static final int FEATURE_PUSH = 4;
    public static final int FEATURE_ALL = 0xFF;

    private volatile int enabledFeatures = FEATURE_ALL;

    public int getEnabledFeatures() {
        return enabledFeatures;
    }

    public void setEnabledFeatures(int... features) {
        enabledFeatures = combine(features);
    }

    public void disable(int... features) {
        enabledFeatures = enabledFeatures & ~combine(features);
    }

    public boolean isEnabled(int feature) {
        return (enabledFeatures & feature) == feature;
    }

    public static int combine(int... features) {
        int combined = 0;
        for (int feature : features) {
            combined |= feature;
        }
        return combined;
    }
}
