// Stand-in for the Facebook SDK AppEventsLogger, under the short names the code uses: a(name,
// params) logs an app event. Facebook's event service cannot be reached here, so events go to
// the device log. See README "Stand-ins".
package w4;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class k_2 {
    private final String packageName;

    public k_2(Context context) {
        this.packageName = context.getPackageName();
    }

    public void a(String eventName, Bundle parameters) {
        Log.d("AppEvents", packageName + " event " + eventName + " " + parameters);
    }
}
