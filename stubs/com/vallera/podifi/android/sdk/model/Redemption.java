// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a scanned code to redeem.
package com.vallera.podifi.android.sdk.model;

public class Redemption {
    private final String code;

    public Redemption(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
