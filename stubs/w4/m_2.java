// Stand-in for the Facebook SDK AppEventsLogger's static part, under the short names the code
// uses: c.b(application, appId) marks the app as activated (Facebook's "activateApp"). The
// activation is logged to the device log. See README "Stand-ins".
package w4;

import android.app.Application;
import android.util.Log;

public final class m_2 {
    public static final m_2 c = new m_2();

    private m_2() {
    }

    public void b(Application application, String applicationId) {
        Log.d("AppEvents", "activateApp " + application.getPackageName()
                + (applicationId != null ? " for " + applicationId : ""));
    }
}
