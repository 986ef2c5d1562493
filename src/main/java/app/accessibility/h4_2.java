package app.accessibility;

import android.database.ContentObserver;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Marks the settings cache stale whenever the provider reports a change. */
public final class h4_2 extends ContentObserver {
    public h4_2() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        j4_2.d.set(true);
    }
}
