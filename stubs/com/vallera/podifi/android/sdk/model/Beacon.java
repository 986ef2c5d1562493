// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a site's beacon or geofence and the message it brings up.
package com.vallera.podifi.android.sdk.model;

public interface Beacon {
    String getSiteKey();

    String getScreen();

    String getAction();

    String getTitle();

    String getScreenTitle();

    String getResource();

    String getMessage();

    boolean isPost();
}
