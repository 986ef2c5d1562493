package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.urbanairship.UAirship;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils;
import com.urbanairship.push.PushMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J35-J42: push messages, deep links, the permission flow, app updates, the bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class PushLinksJobsTest {

    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private static PushMessage push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return new PushMessage(data);
    }

    private static void deliver(PushMessage message) {
        UAirship.j().f_3.deliverPush(message);
    }

    private static NotificationManager notifications(AppDriver driver) {
        return (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Whether a fragment of the named class is on the main activity's screen. */
    private static boolean shows(AppDriver driver, String simpleName) {
        return shows(((FragmentActivity) driver.activity).getSupportFragmentManager(), simpleName);
    }

    private static boolean shows(FragmentManager manager, String simpleName) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded() && (fragment.getClass().getSimpleName().equals(simpleName)
                    || shows(fragment.getChildFragmentManager(), simpleName))) {
                return true;
            }
        }
        return false;
    }

    /** Waits (the flow starts from a helper thread) for the next permission the activity asks for. */
    private static ShadowActivity.PermissionsRequest nextRequest(AppDriver driver, ShadowActivity.PermissionsRequest last)
            throws InterruptedException {
        ShadowActivity activity = shadowOf(driver.activity);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
            if (request != null && request != last) {
                return request;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void answer(AppDriver driver, ShadowActivity.PermissionsRequest request, boolean granted) {
        if (granted) {
            shadowOf(driver.app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(driver.app).denyPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        driver.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        driver.settle();
    }

    /** Waits (a tapped push waits on a helper thread for the activity) until the screen shows. */
    private static boolean eventuallyShows(AppDriver driver, String simpleName) throws InterruptedException {
        for (int i = 0; i < 100 && !shows(driver, simpleName); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shows(driver, simpleName);
    }

    /** The bottom menu's tab with the given title. */
    private static View tab(AppDriver driver, String title) {
        ViewGroup menu = driver.activity.findViewById(R.id.bottom_fragment_container);
        View tab = menu.findViewWithTag(title);
        assertNotNull(title, tab);
        return tab;
    }

    // J35: a push while the app is in the background is posted; its tap opens the screen it names.
    @Test
    public void backgroundPushPostsNotificationWhoseTapOpensItsScreen() throws InterruptedException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        AppDriver driver = AppDriver.start();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(driver.activity);

        deliver(push(PushMessage.EXTRA_ALERT, "Your wash is ready", "title", "Car wash", "screen", "BROWSE"));

        Notification[] posted = shadowOf(notifications(driver)).getAllNotifications().toArray(new Notification[0]);
        assertEquals(1, posted.length);
        assertEquals("Car wash", String.valueOf(posted[0].extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your wash is ready", String.valueOf(posted[0].extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent tap = shadowOf(posted[0].contentIntent).getSavedIntents()[0];
        driver.open(tap);
        assertTrue(driver.texts().toString(), eventuallyShows(driver, "BrowseFragment"));
    }

    // J35: in the foreground the push's dialog shows and its button opens the screen; a known
    // action refreshes the wallet and the badge and shows nothing.
    @Test
    public void foregroundPushShowsDialogAndKnownActionOnlyUpdatesBadge() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        AppDriver driver = AppDriver.start();

        deliver(push(PushMessage.EXTRA_ALERT, "Half price today", "title", "Wax deal",
                "screen", "OFFER", "resource", "offer-wax-half"));
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Half price today"));
        assertFalse(shows(driver, "OfferDetailFragment"));
        driver.click("View");
        assertTrue(driver.texts().toString(), shows(driver, "OfferDetailFragment"));

        deliver(push("action", "new_offer", "badgeCount", "3", PushMessage.EXTRA_ALERT, "New offer"));
        deliver(push("action", "NEW_OFFER", "badgeCount", "2"));
        driver.settle();
        assertEquals(5, driver.app.userPrefs.getUnreadWalletCount());
        assertEquals(0, shadowOf(notifications(driver)).size());
        assertFalse(driver.texts().contains("New offer"));
        TextView badge = tab(driver, "Wallet").findViewById(R.id.badge_counter);
        assertEquals("5", String.valueOf(badge.getText()));
        assertTrue(badge.isShown());
    }

    // J38: while the user does not allow notifications, push stays off and a push shows nothing.
    @Test
    public void pushStaysOffWithoutNotificationPermission() {
        AppDriver driver = AppDriver.start();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(driver.activity);
        assertFalse(UAirship.j().f_3.m());
        deliver(push(PushMessage.EXTRA_ALERT, "Your wash is ready", "screen", "BROWSE"));
        assertEquals(0, shadowOf(notifications(driver)).size());
    }

    // J36: a link opened from outside goes through IntentForwardingActivity and the start, and
    // opens its screen once the app's data is there.
    @Test
    public void deepLinkOpensItsScreenOnceDataIsReady() {
        AppDriver driver = new AppDriver();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app/offer/offer-wax-half"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(driver.app.getPackageName());
        link.setComponent(driver.app.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        driver.open(link);
        driver.follow();
        driver.settle();
        assertTrue(driver.texts().toString(), shows(driver, "OfferDetailFragment"));
        assertTrue(driver.texts().contains("Half-price wax"));
    }

    // J36 rules: the reset-password link hands its token to the set-password screen; the query
    // form works too; an unknown screen leaves the app where it is.
    @Test
    public void deepLinkRoutes() {
        AppDriver driver = AppDriver.start();
        WhiteLabelMainActivity main = (WhiteLabelMainActivity) driver.activity;
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app/no_such_screen/x")));
        driver.settle();
        assertFalse(shows(driver, "SetPasswordFragment"));
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app?screen=reset_password&resource=tok-1")));
        driver.settle();
        assertTrue(shows(driver, "SetPasswordFragment"));
    }

    // J37: the flow asks for location, then notifications, whatever the answers; with no beacon
    // configured no Bluetooth scan is asked; location updates then reach the app.
    @Test
    public void permissionFlowAsksInOrderAndGoesOn() throws InterruptedException {
        AppDriver driver = AppDriver.start();
        ShadowActivity.PermissionsRequest location = nextRequest(driver, null);
        assertNotNull(location);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, location.requestedPermissions[0]);
        org.robolectric.shadows.ShadowLocationManager locations = shadowOf(
                (android.location.LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        answer(driver, location, true);

        ShadowActivity.PermissionsRequest notification = nextRequest(driver, location);
        assertNotNull(notification);
        assertEquals(NOTIFICATIONS, notification.requestedPermissions[0]);
        answer(driver, notification, false);
        assertFalse(UAirship.j().f_3.m());
        assertNull(nextRequest(driver, notification));

        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.85);
        fix.setLongitude(4.35);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        driver.settle();
        assertEquals(50.85, driver.app.getLastLocation().getLatitude(), 0.0001);
    }

    // J39 rule: versions compare part by part against the installed one; none required is met.
    @Test
    public void versionComparison() {
        AppDriver driver = new AppDriver();
        shadowOf(driver.app.getPackageManager()).getInternalMutablePackageInfo(driver.app.getPackageName()).versionName = "2.10.1";
        settings.SettingsStore store = driver.app.appCache.getSettings();
        assertTrue(AppUtils.isVersionSupported(store.parseVersion("2.9"), driver.app));
        assertTrue(AppUtils.isVersionSupported(store.parseVersion("2.10.1"), driver.app));
        assertFalse(AppUtils.isVersionSupported(store.parseVersion("2.10.2"), driver.app));
        assertFalse(AppUtils.isVersionSupported(store.parseVersion("3"), driver.app));
        assertTrue(AppUtils.isVersionSupported(store.parseVersion(" "), driver.app));
    }

    // J41: the tabs are the menu images in their order, the first selected; a tab opens its screen.
    @Test
    public void bottomMenuTabsOpenTheirScreens() {
        AppDriver driver = AppDriver.start();
        ViewGroup menu = (ViewGroup) tab(driver, "Home").getParent();
        String[] titles = {"Home", "Offers", "Sites", "Wallet", "Invite", "Account"};
        assertEquals(titles.length, menu.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getChildAt(i).getTag());
        }
        assertTrue(tab(driver, "Home").isSelected());
        tab(driver, "Sites").performClick();
        driver.settle();
        assertTrue(tab(driver, "Sites").isSelected());
        assertFalse(tab(driver, "Home").isSelected());
        assertTrue(driver.texts().toString(), shows(driver, "SiteLocatorFragment"));
    }
}
