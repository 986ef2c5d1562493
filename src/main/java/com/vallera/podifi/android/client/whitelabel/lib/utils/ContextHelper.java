/*
 * Makes a screen's toolbar the main activity's action bar and sets whether the back arrow shows.
 * The activity is held weakly, so attachToolbar does nothing once it has been collected.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.lang.ref.WeakReference;

/**
 * Sets a screen's toolbar up as the main activity's action bar, with or without the back arrow.
 */
public final class ContextHelper {

    public final WeakReference<WhiteLabelMainActivity> activityRef;

    public ContextHelper(WhiteLabelMainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void attachToolbar(Toolbar toolbar, boolean showBack) {
        WhiteLabelMainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // A null toolbar keeps whatever action bar the activity already has; only the back arrow
        // settings below are changed on it.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
            actionBar.setHomeButtonEnabled(showBack);
        }
    }
}
