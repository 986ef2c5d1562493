// Stand-in for the Facebook SDK AppEventsLogger: activateApp(application, appId) marks the app as
// activated, and a logger made by newLogger(context) logs app events. Facebook's event service
// cannot be reached here, so both go to the device log. See README "Stand-ins".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Application application, String applicationId) {
        Log.d("AppEvents", "activateApp " + application.getPackageName()
                + (applicationId != null ? " for " + applicationId : ""));
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEvents", packageName + " event " + eventName + " " + parameters);
    }
}
