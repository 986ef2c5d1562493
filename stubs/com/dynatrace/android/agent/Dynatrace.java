// Stand-in for the Dynatrace mobile agent's entry point (OneAgent SDK for Android):
// startup(application, configuration) starts the agent. The agent's service cannot be reached
// here, so starting logs the configuration; a null configuration (rejected by the app) starts
// nothing. See README "Stand-ins".
package com.dynatrace.android.agent;

import android.app.Application;
import android.util.Log;

import com.dynatrace.android.agent.conf.Configuration;
import com.dynatrace.android.agent.conf.DynatraceConfigurationBuilder;

public final class Dynatrace {
    private Dynatrace() {
    }

    public static void startup(Application application, Configuration configuration) {
        if (configuration == null) {
            Log.w(DynatraceConfigurationBuilder.TAG, "Agent not started: no valid configuration");
            return;
        }
        Log.i(DynatraceConfigurationBuilder.TAG, "Agent started for " + application.getPackageName() + ": "
                + configuration);
    }
}
