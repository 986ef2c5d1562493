// Stand-in for the Urban Airship SDK PrivacyManager feature helper, under the short name the code
// uses: b(features...) combines feature flags into one value. See README "Stand-ins".
package hf;

public final class t_2 {
    private t_2() {
    }

    public static int b(int... features) {
        int combined = 0;
        for (int feature : features) {
            combined |= feature;
        }
        return combined;
    }
}
