package app.measurement;

import android.content.Context;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/** Holds the context whose content resolver the settings cache reads. */
public final class GservicesContext {
    public final Context context;

    public GservicesContext(Context context) {
        this.context = context;
    }
}
