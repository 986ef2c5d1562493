// Stand-in for Google Sign-In's GoogleSignInClient, under the short names the code uses: a is the
// context, d the sign-in options, f() the kind of sign-in available. The only kind here is 4:
// the sign-in intent (v6.n_2) is used as it is. See README "Stand-ins".
package u6;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class a_2 {
    public final Context a;
    public final GoogleSignInOptions d;

    public a_2(Context context, GoogleSignInOptions options) {
        this.a = context;
        this.d = options;
    }

    public final int f() {
        return 4;
    }
}
