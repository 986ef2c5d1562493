// Stand-in for Google Play services' availability check (GoogleApiAvailability): whether the
// device's Play services need installing or updating, and the dialog that says so. The device's
// Play services can't be had here, so no error is ever reported. See README "Stand-ins".
package playservices;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.imocarwash.belux.R;

public final class PlayServicesChecker {

    private PlayServicesChecker() {
    }

    public static boolean hasResolvableError(Context context) {
        return false;
    }

    public static void showErrorDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.common_google_play_services_unknown_issue)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
