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
import com.vallera.podifi.android.client.whitelabel.lib.bt.BeaconScanningService;

import java.util.HashMap;
import java.util.List;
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
        UAirship.shared().getPushManager().deliverPush(message);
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
        // The answer comes back as the system's permission screen returns it, which ends the request.
        Intent asked = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(driver.activity).getNextStartedActivityForResult()) != null; ) {
            asked = "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction()) ? started.intent : asked;
        }
        shadowOf(driver.activity).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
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

    // J35: pushes while the app is in the background are posted; each one's tap opens the screen it names.
    @Test
    public void backgroundPushPostsNotificationWhoseTapOpensItsScreen() throws InterruptedException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        AppDriver driver = AppDriver.start();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(driver.activity);

        deliver(push(PushMessage.EXTRA_ALERT, "Your wash is ready", "title", "Car wash", "screen", "BROWSE"));
        deliver(push(PushMessage.EXTRA_ALERT, "Sites open late", "title", "Sites", "screen", "MAP"));

        Notification[] posted = shadowOf(notifications(driver)).getAllNotifications().toArray(new Notification[0]);
        assertEquals(2, posted.length);
        Notification wash = "Car wash".equals(String.valueOf(posted[0].extras.getCharSequence(Notification.EXTRA_TITLE))) ? posted[0] : posted[1];
        Notification sites = wash == posted[0] ? posted[1] : posted[0];
        assertEquals("Car wash", String.valueOf(wash.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your wash is ready", String.valueOf(wash.extras.getCharSequence(Notification.EXTRA_TEXT)));
        driver.open(shadowOf(wash.contentIntent).getSavedIntents()[0]);
        assertTrue(driver.texts().toString(), eventuallyShows(driver, "BrowseFragment"));
        assertFalse(shows(driver, "SiteLocatorFragment"));
        driver.open(shadowOf(sites.contentIntent).getSavedIntents()[0]);
        assertTrue(driver.texts().toString(), eventuallyShows(driver, "SiteLocatorFragment"));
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
        driver.comeBack();
        assertTrue(driver.texts().toString(), driver.texts().contains("Half-price wax"));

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
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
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
        // A linked site opens full width, without the menu; Back shows Home with its menu.
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app/location/antwerp")));
        driver.settle();
        assertFalse(driver.texts().contains("Home"));
        driver.activity.onBackPressed();
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Home") && shows(driver, "HeroImagesFragment"));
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
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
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

    private static Intent started(AppDriver driver, String action) {
        for (Intent intent; (intent = shadowOf(driver.app).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static boolean eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The installed app has this version; the user switches to the channel asking for 0.9 at least, 1.0 current. */
    private static AppDriver installedOnLuxembourg(String version) {
        AppDriver driver = new AppDriver();
        shadowOf(driver.app.getPackageManager()).getInternalMutablePackageInfo(driver.app.getPackageName()).versionName = version;
        driver = AppDriver.start();
        driver.switchToLuxembourg();
        return driver;
    }

    // J39: a minimum version above the installed one shows the update card, which back does not
    // close; its button opens the store, and the card is still there when the user comes back.
    @Test
    public void requiredUpdateStaysAndOpensTheStore() {
        AppDriver driver = installedOnLuxembourg("0.8.9");
        assertTrue(driver.texts().toString(), driver.texts().contains("Update required"));
        driver.activity.onBackPressed();
        driver.settle();
        assertTrue(driver.texts().contains("Update required"));
        driver.click("Update now");
        Intent store = started(driver, Intent.ACTION_VIEW);
        assertEquals("market://details?id=" + driver.app.getPackageName(), store.getDataString());
        driver.comeBack();
        assertTrue(driver.texts().toString(), driver.texts().contains("Update required"));
    }

    // J39: a newer current version shows the optional update card; its button opens the store.
    @Test
    public void availableUpdateOpensTheStore() {
        AppDriver driver = installedOnLuxembourg("0.9.2");
        assertFalse(driver.texts().contains("Update required"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Update available"));
        driver.click("Update");
        assertEquals("market://details?id=" + driver.app.getPackageName(), started(driver, Intent.ACTION_VIEW).getDataString());
    }

    // J39 + J37: with every permission but background location given, the channel's rationale
    // follows the update card at once and closes it before the card slid in.
    @Test
    public void rationaleRightAfterTheUpdateCardShows() throws InterruptedException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        AppDriver driver = installedOnLuxembourg("0.8.9");
        assertTrue(eventually(() -> driver.texts().contains("Background location")));
    }

    // J37: with a beacon and locations configured, the flow goes on after notifications to the
    // Bluetooth scan, whose grant starts the beacon scan, then to the background location rationale;
    // fences are registered for the channel's sites.
    @Test
    public void permissionFlowWithBeaconStartsTheScanAndShowsTheRationale() throws InterruptedException {
        AppDriver driver = new AppDriver();
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(driver.app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager)
                driver.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BeaconScanningService beacons = org.robolectric.Robolectric.setupService(BeaconScanningService.class);
        shadowOf(driver.app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(driver.app, BeaconScanningService.class), beacons.onBind(null));
        android.location.LocationManager locations = (android.location.LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.61);
        fix.setLongitude(6.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        driver = AppDriver.start();
        answer(driver, nextRequest(driver, null), false);
        driver.switchToLuxembourg();

        ShadowActivity.PermissionsRequest notification = nextRequest(driver, null);
        assertEquals(NOTIFICATIONS, notification.requestedPermissions[0]);
        answer(driver, notification, false);
        ShadowActivity.PermissionsRequest scan = nextRequest(driver, notification);
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, scan.requestedPermissions[0]);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        answer(driver, scan, true);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        assertTrue(driver.texts().toString(), driver.texts().contains("Background location"));
        // Geofences are set up around the channel's sites: a fence is its site's PendingIntent.
        for (String site : new String[] {"luxembourg-kirchberg", "esch"}) {
            assertNotNull(site, android.app.PendingIntent.getBroadcast(driver.app, site.hashCode(),
                    new Intent(location.GeofenceManager.ACTION_GEOFENCE).setPackage(driver.app.getPackageName()),
                    android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_MUTABLE));
        }
    }

    // J38: the register form's opt-in is kept on the consumer, shown again in the account form,
    // and its change there is saved.
    @Test
    public void optInIsKeptOnTheConsumer() {
        AppDriver driver = AppDriver.start();
        driver.tap("Account");
        driver.click(driver.app.getString(R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE));
        driver.type(R.id.fragment_register_email, "ann@example.com");
        ((com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomPasswordEditor)
                driver.root().findViewById(R.id.fragment_register_password)).setText("Secret#123");
        driver.type(R.id.additional_text_text, "Ann");
        driver.click(R.id.fragment_register_terms_checkbox);
        driver.click(R.id.optin_item_checkbox);
        driver.click(R.id.fragment_register_complete_button);
        assertEquals("true", driver.app.sdk.getConsumer().getAttributes().get("newsletter"));

        driver.tap("Account");
        android.widget.CheckBox optIn = driver.root().findViewById(R.id.optin_item_checkbox);
        assertTrue(optIn.isChecked());
        driver.click(R.id.optin_item_checkbox);
        driver.click(driver.app.getString(R.string.EE_EDIT_ACCOUNT_TITLE_SAVE_PROFILE));
        assertEquals("false", driver.app.sdk.getConsumer().getAttributes().get("newsletter"));
    }

    // J38: push follows the user's notification switch: on while notifications are allowed, off
    // once the user turns them off and comes back to the app.
    @Test
    public void pushFollowsTheNotificationSwitch() throws InterruptedException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, NOTIFICATIONS);
        AppDriver driver = AppDriver.start();
        assertTrue(eventually(() -> UAirship.shared().getPushManager().getUserNotificationsEnabled()));
        shadowOf(notifications(driver)).setNotificationsEnabled(false);
        driver.comeBack();
        assertTrue(eventually(() -> !UAirship.shared().getPushManager().getUserNotificationsEnabled()));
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

    // J35: a foreground push with a picture shows the rich dialog: the picture, the push's title
    // and the screen title.
    @Test
    public void foregroundPushWithPictureShowsRichDialog() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        AppDriver driver = AppDriver.start();
        java.io.File picture = new java.io.File(driver.app.getFilesDir(), "wax.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        deliver(push(PushMessage.EXTRA_ALERT, "Half price today", "title", "Wax deal", "screenTitle", "Half-price wax",
                "screen", "OFFER", "resource", "offer-wax-half",
                PushMessage.EXTRA_STYLE, "{\"bigPicture\":\"" + Uri.fromFile(picture) + "\"}"));
        driver.settle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        android.widget.ImageView image = dialog.findViewById(R.id.notification_big_picture_image);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.isShown());
        assertEquals("Wax deal", ((TextView) dialog.findViewById(R.id.notification_big_picture_title)).getText().toString());
        assertEquals("Half-price wax", ((TextView) dialog.findViewById(R.id.notification_big_picture_subtitle)).getText().toString());
    }

    // J40: a tab tap reaches the app's trackers as a menu event, and the screen it opens as a
    // screen view (the tracker hands the same name and values to Firebase Analytics).
    @Test
    public void menuTapAndScreenViewAreTracked() {
        AppDriver driver = AppDriver.start();
        tab(driver, "Offers").performClick();
        driver.settle();
        java.util.List<String> events = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("AppEvents")) {
            events.add(item.msg);
        }
        String app = driver.app.getPackageName();
        assertTrue(events.toString(), events.contains(app + " event ee_menu Bundle[{value=browse}]"));
        assertTrue(events.toString(), events.contains(app + " event ee_screen Bundle[{value=browse}]"));
    }

    // J40: a hero web view item that fails to inflate is handed to Crashlytics, which files it as
    // an error event of the open session (Firebase starts from its manifest provider, as on a phone).
    @Test
    public void failedWebViewItemReachesCrashlytics() throws Exception {
        AppDriver driver = AppDriver.start();
        org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                driver.app.getPackageName() + ".firebaseinitprovider");
        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(driver.activity).cloneInContext(driver.activity);
        inflater.setFactory2(new android.view.LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, android.util.AttributeSet attrs) {
                throw new android.view.InflateException("WebView unavailable");
            }

            @Override
            public View onCreateView(String name, Context context, android.util.AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        View item = com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper.inflateHeroWebViewItem(null, inflater);
        assertFalse(item instanceof ViewGroup);
        java.nio.file.Path files = driver.app.getFilesDir().toPath();
        String events = "";
        for (int i = 0; i < 100 && !events.contains("WebView unavailable"); i++) {
            Thread.sleep(50);
            try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(files)) {
                events = walk.filter(p -> p.getFileName().toString().startsWith("event"))
                        .map(p -> { try { return new String(java.nio.file.Files.readAllBytes(p)); } catch (java.io.IOException e) { return ""; } })
                        .collect(java.util.stream.Collectors.joining());
            } catch (java.io.UncheckedIOException e) {
                // A file Crashlytics deletes during the walk: walk again.
            }
        }
        assertTrue(events, events.contains("\"type\":\"error\"") && events.contains("WebView unavailable"));
    }

    // J42: pay at table and charging ask a signed-out user to log in on a lower card, which Cancel
    // closes; with a screen reader on, saving an offer skips that card and opens the welcome screen.
    @Test
    public void payAtTableAndChargingAskToLogIn() {
        AppDriver driver = AppDriver.start();
        WhiteLabelMainActivity main = (WhiteLabelMainActivity) driver.activity;
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app/payattable/" + Uri.encode("https://localhost/pay"))));
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Please log in to continue."));
        assertFalse(shows(driver, "WebViewInfoFragment"));
        driver.click("Cancel");
        assertFalse(driver.texts().contains("Please log in to continue."));
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app/recharge")));
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Please log in to use charging."));
        driver.click("Cancel");

        android.accessibilityservice.AccessibilityServiceInfo reader = new android.accessibilityservice.AccessibilityServiceInfo();
        reader.feedbackType = android.accessibilityservice.AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((android.view.accessibility.AccessibilityManager) driver.app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(java.util.Collections.singletonList(reader));
        tab(driver, "Offers").performClick();
        driver.settle();
        driver.click(R.id.card_resource_content_fab);
        assertFalse(driver.texts().contains("Login required"));
        assertTrue(driver.texts().toString(), shows(driver, "WelcomeFragment"));
    }

    /** The app built for the QA server: a copy of its resources names the QA server as sdk_server_url. */
    public static class QaServerApp extends com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication {
        private android.content.res.Resources qa;

        @Override
        public android.content.res.Resources getResources() {
            android.content.res.Resources base = super.getResources();
            if (qa == null) {
                qa = new android.content.res.Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.sdk_server_url ? "https://qaapi.service.example/" : super.getString(id);
                    }
                };
            }
            return qa;
        }
    }

    // J42: a build on the QA server warns of it when the user comes back to the app; switching
    // channel then re-creates the screen (the warning's view has left it) and goes on.
    @Test
    @org.robolectric.annotation.Config(application = QaServerApp.class)
    public void qaServerWarningLetsTheChannelSwitch() throws InterruptedException {
        // Bluetooth is on, so its reminder does not push the warning away.
        shadowOf(((android.bluetooth.BluetoothManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        AppDriver driver = AppDriver.start();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(driver.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(driver.activity);
        android.graphics.Rect shown = new android.graphics.Rect();
        TextView warning = null;
        // The snack is shown from a helper thread; it slides in and stays 2.75 s.
        for (int i = 0; i < 100 && (warning == null || !warning.getGlobalVisibleRect(shown) || shown.height() < warning.getHeight()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            warning = driver.find("Warning: this app uses the test server.");
        }
        assertTrue(driver.texts().toString(), warning != null && shown.height() == warning.getHeight());
        driver.settle();

        driver.switchToLuxembourg();
        driver.settle();
        assertEquals(List.of("Home", "Wallet", "Account"), driver.texts());
    }

    // J42: the colours the channel overrides theme the screens: the welcome screen's terms link
    // takes the server's button colour.
    @Test
    public void serverColoursThemeTheScreens() {
        AppDriver driver = AppDriver.start();
        driver.tap("Account");
        TextView terms = driver.find("By continuing you agree to the Terms and conditions and Privacy policy");
        assertEquals(0xFF0B6E4F, terms.getCurrentTextColor());
    }

    // J42: the loyalty card's copy button puts the card's number on the clipboard and says so.
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void copyButtonCopiesTheCardNumber() {
        com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication app =
                (com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication) org.robolectric.RuntimeEnvironment.getApplication();
        app.sdk.updateConsumer(m -> { }, new com.vallera.podifi.android.sdk.model.Consumer.Builder()
                .setEmail("ann@example.com").setPassword("Secret#123").build());
        app.sdk.redeem(m -> { }, new com.vallera.podifi.android.sdk.model.Redemption("WASH-1001"));
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver driver = AppDriver.start();
        ((WhiteLabelMainActivity) driver.activity).handleIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app/loyalty/wash-club")));
        driver.settle();
        driver.click(R.id.copy_button);
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) driver.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        assertTrue(copied + " " + driver.texts(), copied.length() > 0 && driver.texts().contains(copied));
        assertEquals("Copied", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
