package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultRegistry;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ContextHelper;

import app.navigation.NavigatorCallbacks;
import app.ui.bottommenu.BottomMenuController;

/**
 * What screens, helpers and flows ask of the main activity without depending on the activity
 * class itself: its application, navigator, bottom menu, progress and views.
 */
public interface MainActivityView {

    void setBottomMenu(BottomMenuController bottomMenu);

    BottomMenuController getBottomMenuOrDefault();

    boolean isNetworkConnected();

    void hideTopCard();

    View getCurrentView();

    View findRootView();

    Context getContext();

    ActivityResultRegistry getResultRegistry();

    WhiteLabelApplication getWhiteLabelApplication();

    NavigatorCallbacks getNavigator();

    void showProgress(String message);

    void hideProgress();

    ContextHelper getResourceHelper();

    void startActivityForResult(Intent intent, int requestCode);
}
