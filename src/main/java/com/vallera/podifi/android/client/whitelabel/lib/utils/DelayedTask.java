package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Handler;
import android.os.Looper;

/** A piece of work to run once on the main thread after a delay. */
public abstract class DelayedTask implements Runnable {

    public final void schedule(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(this, delayMillis);
    }
}
