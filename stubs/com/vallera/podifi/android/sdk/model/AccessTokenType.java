// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the sign-in services whose tokens log a consumer in.
package com.vallera.podifi.android.sdk.model;

public enum AccessTokenType {
    FACEBOOK, GOOGLE, AZURE
}
