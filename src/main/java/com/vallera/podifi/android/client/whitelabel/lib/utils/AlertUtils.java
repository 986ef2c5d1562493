package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.sdk.PodifiSdk;
import com.vallera.podifi.android.sdk.message.BaseMessage;
import com.vallera.podifi.android.sdk.message.MessageListener;

import app.navigation.NavigatorCallbacks;
import app.screens.BaseFragment;

/**
 * Toasts, error messages, the verification dialog and the main screen's theme colours.
 */
public final class AlertUtils {
    private AlertUtils() {
    }

    /** A short toast; nothing for an empty text or a missing context. */
    public static void showToast(CharSequence text, Context context) {
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        UiHelper.runOnMainThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showToastResource(int resourceId, Context context) {
        if (context != null) {
            showToast(StringUtils.getString(context, resourceId), context);
        }
    }

    /** The server's error text of a failed result, or the given text when it has none (UiHelper.showErrorMessage). */
    public static void showErrorMessage(int fallbackResourceId, BaseMessage message, Context context) {
        if (context == null) {
            return;
        }
        if (message == null) {
            UiHelper.showMessageResource(fallbackResourceId, context);
        } else {
            UiHelper.showErrorMessage(fallbackResourceId, message, context);
        }
    }

    /** Like {@link #showErrorMessage}, as a short toast. */
    public static void showFailureToast(int fallbackResourceId, BaseMessage message, Context context) {
        if (context == null) {
            return;
        }
        String text = message == null ? null : message.getErrorMessage();
        showToast(StringUtils.isBlank(text) ? StringUtils.getString(context, fallbackResourceId) : text, context);
    }

    /** Asks for the e-mail address (or phone number) to verify; see UiHelper.showVerifyDialog. */
    public static void startVerification(boolean verifyEmail, NavigatorCallbacks navigator, WhiteLabelApplication app,
                                         BaseFragment fragment, PodifiSdk sdk, MessageListener listener) {
        UiHelper.showVerifyDialog(verifyEmail, navigator, app, fragment, sdk, listener);
    }

    /** Colours the status bar and the action bar of the main screen with the configured theme. */
    public static void applyConfiguration(WhiteLabelMainActivity activity) {
        if (activity == null) {
            return;
        }
        UiHelper.runOnMainThread(() -> {
            ThemeHolder theme = ThemeHolder.getThemeHolder(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(theme.getColour(ThemeHolder.ThemeColor.statusBarColor));
            }
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setBackgroundDrawable(new ColorDrawable(theme.getColour(ThemeHolder.ThemeColor.primary)));
            }
        });
    }
}
