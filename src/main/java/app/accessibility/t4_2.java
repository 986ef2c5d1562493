package app.accessibility;

import android.content.Context;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Holds the context whose content resolver the settings cache reads. */
public final class t4_2 {
    public final Context a;

    public t4_2(Context a) {
        this.a = a;
    }
}
