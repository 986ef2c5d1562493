package app.measurement;

import android.database.ContentObserver;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Marks the settings cache stale whenever the provider reports a change. */
public final class GservicesCacheObserver extends ContentObserver {
    public GservicesCacheObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        GservicesCache.invalidateCache.set(true);
    }
}
