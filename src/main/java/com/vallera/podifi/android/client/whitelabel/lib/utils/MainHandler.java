package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.lang.ref.WeakReference;

/**
 * The main activity's handler for the screen brightness of card screens: message 2 turns the
 * brightness up to full while a card with a code is shown, message 1 (the tick) gives it back to
 * the system.
 */
public final class MainHandler extends Handler {

    public static final int MSG_RESTORE_BRIGHTNESS = 1;
    public static final int MSG_FULL_BRIGHTNESS = 2;

    public final WeakReference<WhiteLabelMainActivity> activityRef;

    public MainHandler(WhiteLabelMainActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        WhiteLabelMainActivity activity = activityRef.get();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        if (msg.what == MSG_FULL_BRIGHTNESS) {
            attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else if (msg.what == MSG_RESTORE_BRIGHTNESS) {
            attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            return;
        }
        activity.getWindow().setAttributes(attributes);
    }
}
