package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/** Opens a url in a Custom Tab, when a browser on the device offers Custom Tabs. */
public final class CustomTabLauncher {

    /** False, with nothing opened, when no browser offers Custom Tabs. */
    public boolean launch(Activity activity, Uri uri, CustomTabsIntent intent) {
        String browserPackage = CustomTabsClient.getPackageName(activity, null);
        if (browserPackage == null) {
            return false;
        }
        intent.intent.setPackage(browserPackage);
        intent.launchUrl(activity, uri);
        return true;
    }
}
