package com.vallera.podifi.android.client.whitelabel.lib.model;

/**
 * Another app of the brand the welcome screen offers to switch to, read from the configuration's
 * JSON list: the push channel key it uses and the title of its button.
 */
public class AppSwitch {
    public String channelKey;
    public String title;

    public AppSwitch() {
    }
}
