// Stand-in for Google Sign-In's internal sign-in intent builder, under the short names the code
// uses: a(context, options) gives the intent that lets the user pick the account to sign in with
// (Android's account chooser), and the field a is its logger. See README "Stand-ins".
package v6;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class n_2 {
    public static final Logger a = new Logger();

    private n_2() {
    }

    public static Intent a(Context context, GoogleSignInOptions options) {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("requestEmail", options.emailRequested);
        return intent;
    }

    public static final class Logger {
        public void a(String message) {
            Log.d("GoogleSignIn", message);
        }
    }
}
