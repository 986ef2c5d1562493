package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.bottommenu.BottomMenuController;

/**
 * An activity with a tab bar (the bottom menu), whose wallet item shows the unread badge.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract BottomMenuController getBottomMenuOrDefault();
}
