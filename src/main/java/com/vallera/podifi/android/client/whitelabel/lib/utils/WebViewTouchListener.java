package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a tap on a hero web view reach its item: the web view does not consume touches, so the
 * item's click listener opens the hero.
 */
public enum WebViewTouchListener implements View.OnTouchListener {
    INSTANCE;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        }
        return true;
    }
}
