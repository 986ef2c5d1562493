package playservices;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.imocarwash.belux.R;

/**
 * Checks that the device can run what the app needs from the platform. The app uses only the
 * plain Android location, notification and Bluetooth services, so there is nothing to install or
 * update: no error is ever reported.
 */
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
