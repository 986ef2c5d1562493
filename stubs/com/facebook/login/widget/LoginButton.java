// Stand-in for the Facebook SDK LoginButton. Facebook Login cannot run here, so a click lets the
// user pick a local account (Android's account chooser, started from the fragment set with
// setFragment); the chosen account's name gives the access token "facebook-local:<name>".
// The result comes back through the host's onActivityResult and the CallbackManagerImpl:
// an account reaches the callback's onSuccess, backing out reaches onCancel, and a result
// without an account reaches onError. See README "Stand-ins".
package com.facebook.login.widget;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.List;

import social.SocialLoginCallback;
import social.login.SocialLoginResult;

public class LoginButton extends Button {
    static final int LOGIN_REQUEST_CODE = 0x0FB1;
    static final String TOKEN_PREFIX = "facebook-local:";

    private final ArrayList<String> permissions = new ArrayList<>();
    private Fragment fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonText();
        setOnClickListener(v -> logIn());
    }

    public void setPermissions(List<String> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManagerImpl callbackManager, final SocialLoginCallback callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return true;
            }
            String name = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
            if (resultCode != Activity.RESULT_OK || name == null || name.trim().isEmpty()) {
                callback.onError();
                return true;
            }
            callback.onSuccess(new SocialLoginResult(new AccessToken(TOKEN_PREFIX + name)));
            return true;
        });
    }

    /** Refreshes the button's label. */
    public void setButtonText() {
        setText("Continue with Facebook");
    }

    private void logIn() {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, null, null, null, null, null);
        intent.putStringArrayListExtra("permissions", permissions);
        if (fragment != null) {
            fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, LOGIN_REQUEST_CODE);
        }
    }
}
