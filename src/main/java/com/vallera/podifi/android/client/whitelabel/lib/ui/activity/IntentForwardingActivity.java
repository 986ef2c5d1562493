package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry for the app's deep links (http(s)://deeplink_host/deeplink_path/...): hands the link on
 * to the launcher, which passes it to the main activity once the channel's configuration is
 * there, and closes.
 */
public class IntentForwardingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent forward = new Intent(this, SplashScreenActivity.class);
        forward.setAction(Intent.ACTION_VIEW);
        forward.setData(getIntent().getData());
        forward.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(forward);
        finish();
    }
}
