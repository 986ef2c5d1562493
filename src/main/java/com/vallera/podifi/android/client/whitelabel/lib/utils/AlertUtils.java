package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.sdk.PodifiSdk;
import com.vallera.podifi.android.sdk.message.BaseMessage;
import com.vallera.podifi.android.sdk.message.MessageListener;

import app.navigation.NavigatorCallbacks;
import app.screens.BaseFragment;

/**
 * Toasts, messages, the verification dialog, screen measures and main-thread helpers.
 */
public final class AlertUtils {
    private AlertUtils() {
    }

    /** See UiHelper.runOnMainThread. */
    public static void runOnMainThread(Runnable runnable) {
        UiHelper.runOnMainThread(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        UiHelper.runOnMainThread(runnable);
    }

    /** A short toast; nothing for an empty text or a missing context. */
    public static void showToast(CharSequence text, Context context) {
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        runOnMainThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showToastResource(int resourceId, Context context) {
        if (context != null) {
            showToast(StringUtils.getString(context, resourceId), context);
        }
    }

    /** See UiHelper.showMessage. */
    public static void showMessage(CharSequence text, Context context) {
        UiHelper.showMessage(text == null ? null : text.toString(), context);
    }

    /** See UiHelper.showMessageResource. */
    public static void showMessageResource(int resourceId, Context context) {
        if (context != null) {
            UiHelper.showMessageResource(resourceId, context);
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
        runOnMainThread(() -> {
            ThemeHolder theme = ThemeHolder.Provider.getThemeHolder(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(theme.getColor(ThemeHolder.ThemeColor.statusBarColor));
            }
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setBackgroundDrawable(new ColorDrawable(theme.getColor(ThemeHolder.ThemeColor.primary)));
            }
        });
    }

    /** See UiHelper.getDisplaySize. */
    public static Point getDisplaySize(Context context) {
        return UiHelper.getDisplaySize(context);
    }

    public static Point getScreenSize(Context context) {
        return UiHelper.getDisplaySize(context);
    }

    /** See UiHelper.getRealDisplaySize. */
    public static Point getRealDisplaySize(Context context) {
        return UiHelper.getRealDisplaySize(context);
    }

    /** See UiHelper.getCutoutTopInset. */
    public static int getSafeInsetTop(View view) {
        return UiHelper.getCutoutTopInset(view);
    }

    /** See UiHelper.getStatusBarHeight. */
    public static int getStatusBarHeight(Context context) {
        return UiHelper.getStatusBarHeight(context);
    }

    /** A shape with all corners rounded by the given radius in pixels (UiHelper.createRoundedShapeDrawable). */
    public static MaterialShapeDrawable createRoundedShape(float radius) {
        return UiHelper.createRoundedShapeDrawable(radius);
    }

    /** See UiHelper.dpToPx. */
    public static float dpToPx(float dp, Context context) {
        return UiHelper.dpToPx(dp, context);
    }
}
