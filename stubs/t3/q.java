// Stand-in for a Dynatrace-style mobile monitoring agent's entry point, under the short name the
// code uses: b(application, unused, configuration) starts the agent. The agent's service cannot
// be reached here, so starting logs the configuration; a null configuration
// (rejected by the app) starts nothing. See README "Stand-ins".
package t3;

import android.app.Application;
import android.util.Log;

public final class q {
    private q() {
    }

    public static void b(Application application, Object unused, w3.a_2 configuration) {
        if (configuration == null) {
            Log.w(w3.b_2.r, "Agent not started: no valid configuration");
            return;
        }
        Log.i(w3.b_2.r, "Agent started for " + application.getPackageName() + ": " + configuration);
    }
}
