package com.imocarwash.belux;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.model.HeroImage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as a user does: starts it from its launcher intent, follows the activities it
 * starts, lets posted work run, and finds, types into and clicks the views on screen by their text.
 */
public final class AppDriver {

    public final WhiteLabelApplication app = (WhiteLabelApplication) RuntimeEnvironment.getApplication();
    public Activity activity;

    /** Starts the app from the launcher intent and follows it to the screen it settles on. */
    public static AppDriver start() {
        AppDriver driver = new AppDriver();
        driver.open(driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName()));
        driver.follow();
        return driver;
    }

    /** Opens the activity an intent names (a deep link, a push, a launcher intent). */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return activity;
    }

    /** Opens the in-app activities the current one started, until none is left. */
    public void follow() {
        for (int hop = 0; hop < 5; hop++) {
            Intent next = peekStarted();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                return;
            }
            shadowOf(app).getNextStartedActivity();
            open(next);
        }
    }

    /** The last activity started and not yet opened, or null. */
    public Intent peekStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /** Lets the app's posted work and short delays (server answers, animations) run; a lower card then shows wholly. */
    public void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        findView(v -> {
            if (v.getId() == R.id.lower_card_dialog_container && v.isShown()) {
                wholly(v);
            }
            return false;
        });
    }

    /**
     * Lets the pictures the screen asked the server for arrive (Glide fetches them on its own
     * threads): waits up to 10 s, until every image view shown holds a picture.
     */
    public void awaitImages() throws InterruptedException {
        for (int i = 0; i < 100 && findView(v -> v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() == null) != null; i++) {
            Thread.sleep(100);
            settle();
        }
    }

    public View root() {
        return activity.getWindow().getDecorView();
    }

    /** Texts of the views that are shown, in screen order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        return texts;
    }

    /** The first shown view whose text (or hint) is the given text, or null. */
    public TextView find(String text) {
        return find(root(), text);
    }

    public void click(String text) {
        TextView view = find(text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\" on " + texts());
        }
        onScreen(view);
        view.performClick();
        settle();
    }

    /** Taps the row, tile or menu item that shows the text: the text's first clickable ancestor. */
    public void tap(String text) {
        View view = find(text);
        if (view != null) {
            onScreen(view);
        }
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("Nothing clickable shows \"" + text + "\" on " + texts());
        }
        view.performClick();
        settle();
    }

    /**
     * Taps the text in the dialog shown last: clicks its first clickable ancestor, or else (list
     * rows that react to touches) touches the screen where it is shown.
     */
    public void clickInDialog(String text) {
        clickIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The window shown last: a dialog, or a popup such as a toolbar's overflow menu. */
    public View lastWindow() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        return windows.getRootView(names[names.length - 1]);
    }

    /** Taps the text in the window as clickInDialog does. */
    public void clickIn(View window, String text) {
        View shown = find(window, text);
        View view = shown;
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (shown == null) {
            List<String> texts = new ArrayList<>();
            collect(window, texts);
            throw new AssertionError("No \"" + text + "\" on the window " + texts);
        } else if (view != null && !(view instanceof android.widget.AdapterView)) {
            view.performClick();
        } else {
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            float x = at[0] + shown.getWidth() / 2f;
            float y = at[1] + shown.getHeight() / 2f;
            long now = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        settle();
    }

    /** The user leaves for another app (a share sheet, a maps app) and comes back: stop, then start again. */
    public void comeBack() {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        // As Activity.performResume does: the activity's fragments resume after it.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPostResume");
        settle();
    }

    /** A dialog-style activity (Android's "Open with" chooser) comes and is dismissed: the app pauses and resumes, not stopped. */
    public void chooserDismissed() {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPostResume");
        settle();
    }

    /** Drags the view by its top edge up to the window's top, as a person pulls up a panel. */
    public void dragUp(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float from = at[1] + 10;
        long start = android.os.SystemClock.uptimeMillis();
        root().dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root().dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 16 * i, android.view.MotionEvent.ACTION_MOVE, x, from * (10 - i) / 10, 0));
        }
        root().dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 176, android.view.MotionEvent.ACTION_UP, x, 0, 0));
        settle();
    }

    /** Scrolls the view into sight as a person would, then checks that it is wholly on screen. */
    public void onScreen(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        wholly(view);
    }

    /** Fails unless the whole view lies within the window's visible area, where a person can see and press it. */
    private static void wholly(View view) {
        android.graphics.Rect seen = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.width() < view.getWidth() || seen.height() < view.getHeight()) {
            throw new AssertionError(view + " is not wholly on screen: " + seen + " of " + view.getWidth() + "x" + view.getHeight());
        }
    }

    public void click(int id) {
        View view = root().findViewById(id);
        if (view == null) {
            throw new AssertionError("No view with id " + id);
        }
        view.performClick();
        settle();
    }

    public void type(int id, String text) {
        EditText editor = root().findViewById(id);
        editor.setText(text);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.equals(String.valueOf(textView.getText())) || text.equals(String.valueOf(textView.getHint()))) {
                return textView;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The title the screen's own title bar shows on screen, or null. */
    public String title() {
        View title = findView(v -> v instanceof TextView && v.getParent() instanceof androidx.appcompat.widget.Toolbar
                && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()));
        return title == null ? null : String.valueOf(((TextView) title).getText());
    }

    /** The first view, shown or not, that matches (a tile by its hero image, a map pin), or null. */
    public View findView(Predicate<View> match) {
        return findView(root(), match);
    }

    public static View findView(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user switches to the Luxembourg channel on the account screen; the activity is re-created. */
    public void switchToLuxembourg() {
        tap("Account");
        click("Luxembourg sites");
        activity = app.getMainActivityRef().get();
    }

    /** Answers the account chooser the current activity opened: the account's name, or cancel for null. */
    public void pickAccount(String account) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picked = account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        shadowOf(activity).receiveResult(chooser, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        settle();
    }

    /** The home tile or menu item that shows the hero image with the key, or null. */
    public View tile(String heroKey) {
        return findView(v -> v.getTag() instanceof HeroImage && heroKey.equals(((HeroImage) v.getTag()).getHeroImageKey()));
    }
}
