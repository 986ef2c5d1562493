package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import timber.log.Timber;

/** Follows the slide-in of the notification panel; the panel needs nothing done at its ends. */
public final class NotificationAnimatorListener extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationEnd(Animator animation) {
        Timber.d("Notification panel shown");
    }
}
