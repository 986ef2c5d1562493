package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Intent;

/** Links between the app's screens and app-indexing (search engine) URLs. */
public interface AppIndexingHelper {

    /** Opens the screen an app-indexing URL names. */
    void forwardIntent(Intent intent);

    /** Notes that the site's page was viewed. */
    void trackSite(DisplayableCard site);
}
