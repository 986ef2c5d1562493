package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import app.screens.SiteLocatorFragment;

import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import com.vallera.podifi.android.sdk.model.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sites, invites and sharing (jobs J28-J34), from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SitesJobsTest {

    // J28 + J29: the map shows the sites as pins, framed on the start point without a location; a pin
    // shows its site as a panel over the lower part of the map, pulled up for its hours and its
    // Navigate button, which hands the site to a maps app; Back closes the panel.
    @Test
    public void mapPinOpensSitePanelAndNavigateSendsGeoIntent() {
        mapsApp("com.example.maps");
        AppDriver d = AppDriver.start();
        d.tap("Sites");
        assertEquals(4, pins(d.root(), new ArrayList<>()).size());
        // Without the location permission the camera is framed on the configured start point.
        com.google.android.gms.maps.model.LatLng target = locator(d).getGoogleMap().getCameraPosition().target;
        assertEquals(50.8503, target.latitude, 0.001);
        assertEquals(4.3517, target.longitude, 0.001);

        pin(d, "Brussels Centre").performClick();
        d.settle();
        // The panel's top lies in the map's lower half, below the pin, and its name and address show.
        View panel = d.activity.findViewById(R.id.behaviour_container);
        android.graphics.Rect map = new android.graphics.Rect();
        locator(d).getView().getGlobalVisibleRect(map);
        assertTrue(top(panel) + " in " + map, top(panel) > map.centerY() && top(panel) < map.bottom);
        assertTrue(top(pin(d, "Brussels Centre")) + pin(d, "Brussels Centre").getHeight() <= top(panel));
        d.onScreen(d.find("Brussels Centre"));
        d.onScreen(d.find("Rue de la Loi 10, Brussels, 1000"));
        assertFalse(d.activity.findViewById(R.id.base_detail_share_button).isShown());
        d.dragUp(panel);
        d.tap("Navigate");
        Intent geo = started(d, Intent.ACTION_VIEW);
        assertEquals("geo:50.8466,4.3708?q=50.8466,4.3708(Brussels Centre)", geo.getDataString());
        // Back from the maps app, the site is still there; its opening hours end with the bank holidays' row.
        d.comeBack();
        d.onScreen(d.find("Bank holidays"));
        List<String> texts = d.texts();
        assertEquals(texts.toString(), "09:00-18:00", texts.get(texts.indexOf("Bank holidays") + 1));
        // Back closes the panel and shows the map.
        d.activity.onBackPressed();
        d.settle();
        assertNull(d.find("Rue de la Loi 10, Brussels, 1000"));
        assertTrue(locator(d).isVisible());
        assertEquals(4, pins(d.root(), new ArrayList<>()).size());
    }

    // J29: another pin, in sight above the panel, replaces it; with two maps apps, Navigate opens
    // Android's "Open with" chooser, which only pauses the app: dismissed, the site's panel is back.
    @Test
    public void anotherPinReplacesThePanelWhichStaysAfterTheChooser() {
        mapsApp("com.example.maps");
        mapsApp("com.example.othermaps");
        AppDriver d = AppDriver.start();
        d.tap("Sites");
        pin(d, "Ghent Ring").performClick();
        d.settle();
        View panel = d.activity.findViewById(R.id.behaviour_container);
        assertTrue(top(pin(d, "Brussels Centre")) + pin(d, "Brussels Centre").getHeight() <= top(panel));
        pin(d, "Brussels Centre").performClick();
        d.settle();
        assertNull(d.find("Ringlaan 120, Ghent, 9000"));
        d.dragUp(d.activity.findViewById(R.id.behaviour_container));
        d.tap("Navigate");
        assertEquals("geo:50.8466,4.3708?q=50.8466,4.3708(Brussels Centre)", started(d, Intent.ACTION_VIEW).getDataString());
        d.chooserDismissed();
        // The map centres the remembered site and shows its panel again, from the top.
        com.google.android.gms.maps.model.LatLng target = locator(d).getGoogleMap().getCameraPosition().target;
        assertEquals(50.8466, target.latitude, 0.001);
        assertEquals(4.3708, target.longitude, 0.001);
        android.graphics.Rect name = new android.graphics.Rect();
        assertTrue(d.find("Brussels Centre").getGlobalVisibleRect(name) && name.height() == d.find("Brussels Centre").getHeight());
        d.onScreen(d.find("Rue de la Loi 10, Brussels, 1000"));
    }

    // J28 rules: the device location frames the camera; typed text searches the sites within the
    // configured search distance (100 km), nearest first; Back closes the search panel.
    @Test
    public void siteSearchListsMatchingSitesInReachNearestFirst() {
        deviceAt(50.64, 5.57);
        AppDriver d = AppDriver.start();
        d.tap("Sites");
        assertEquals(50.64, locator(d).getGoogleMap().getCameraPosition().target.latitude, 0.001);
        d.click(R.id.search_button);
        SearchView search = d.activity.findViewById(R.id.search_view);
        search.setQuery("e", false);
        d.settle();
        List<String> texts = d.texts();
        int liege = texts.indexOf("Liège Meuse");
        assertTrue(texts.toString(), liege >= 0 && liege < texts.indexOf("Brussels Centre"));
        android.graphics.Rect row = new android.graphics.Rect();
        android.graphics.Rect box = new android.graphics.Rect();
        d.find("Liège Meuse").getGlobalVisibleRect(row);
        d.activity.findViewById(R.id.search_view_container).getGlobalVisibleRect(box);
        assertTrue(row + " under " + box, row.top >= box.bottom);
        assertFalse(texts.contains("Ghent Ring"));
        search.setQuery("harbour", false);
        d.settle();
        assertNull(d.find("Antwerp Harbour"));
        // Back closes the search panel and stays on the map.
        d.activity.onBackPressed();
        d.settle();
        assertFalse(d.activity.findViewById(R.id.fragment_sitelocator_search_panel).isShown());
        assertTrue(locator(d).isVisible());
    }

    // J31: "+" asks for a name, the server creates the invite and the share sheet carries its token;
    // back in the app the list shows it, with no "+" once the maximum (5) is reached; tapping an
    // invite asks to delete it, and the server deletes it.
    @Test
    public void inviteIsCreatedSharedListedAndDeleted() {
        login();
        for (String name : new String[]{"Cy", "Di", "Ed", "Flo"}) {
            new AppDriver().app.sdk.createInvite(m -> { }, name);
        }
        AppDriver d = AppDriver.start();
        d.tap("Invite");
        assertNotNull(d.find("You can send up to 5 invites"));
        toListEnd(d);
        assertNotNull(d.find("Flo"));
        d.tap("+");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText("Bob");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        d.settle();
        Intent share = started(d, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        String token = invites(d).optJSONObject(4).optString("inviteToken");
        assertEquals("Join me in the app with my invite code: " + token, share.getStringExtra(Intent.EXTRA_TEXT));
        backFromOtherApp(d);
        toListEnd(d);
        assertNotNull(d.texts().toString(), d.find("Bob"));
        assertNull(d.find("+"));
        d.tap("Bob");
        d.click("Delete");
        toListEnd(d);
        assertNull(d.find("Bob"));
        assertNotNull(d.find("+"));
        assertEquals(4, invites(d).length());
    }

    // J30: after login the app asks once for a favourite site; a tapped site, confirmed with Select,
    // is saved on the consumer.
    @Test
    public void favouriteSiteChosenAfterLoginIsSavedOnTheConsumer() {
        login();
        AppDriver d = AppDriver.start();
        int shown = 0;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) d.activity).getSupportFragmentManager().getFragments()) {
            shown += "CHOOSE_FAVORITE_SITE".equals(f.getTag()) ? 1 : 0;
        }
        assertEquals(1, shown);
        d.clickInDialog("Ghent Ring");
        d.clickInDialog("Select");
        assertEquals("ghent", d.app.sdk.getConsumer().getAttributes().get("site"));
        assertEquals("Ghent Ring", d.app.sdk.getConsumer().getAttributes().get("siteName"));
    }

    // J32: the loyalty card's share button opens the share sheet with the configured share text.
    @Test
    public void loyaltyCardSharesItsText() {
        AppDriver d = AppDriver.start();
        View tile = d.findView(v -> v.isShown() && "Wash club".equals(String.valueOf(v.getContentDescription())));
        while (!tile.isClickable()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        d.settle();
        d.click(R.id.base_detail_share_button);
        Intent share = started(d, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me in the car wash club"));
        // Back from the share sheet, the card is still there.
        d.comeBack();
        // The card's own title bar shows its name; its overflow menu's Share opens the share sheet too.
        assertEquals("Wash club", d.title());
        d.findView(v -> "More options".equals(String.valueOf(v.getContentDescription()))).performClick();
        d.settle();
        d.clickIn(d.lastWindow(), "Share");
        share = started(d, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me in the car wash club: Wash club", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // J33: social and web links go to the app the code picks, or the in-app web view, whose mailto:
    // links open a mail chooser and whose other links load in it.
    @Test
    public void socialAndWebLinksOpenTheirAppOrTheWebView() {
        AppDriver d = AppDriver.start();
        shadowOf(d.app).checkActivities(true);
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Start");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("twitter");
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(twitter, filter);
        WhiteLabelMainActivity main = (WhiteLabelMainActivity) d.activity;
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app?screen=twitter&resource=https://twitter.com/carwash/status/123")));
        d.settle();
        assertEquals("twitter://status?status_id=123", started(d, Intent.ACTION_VIEW).getDataString());
        // No Facebook app: the page opens in the in-app web view.
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app?screen=facebook&resource=https://www.facebook.com/carwash")));
        d.settle();
        android.webkit.WebView web = d.activity.findViewById(R.id.fragment_webview_info_webview);
        assertEquals("https://www.facebook.com/carwash", shadowOf(web).getLastLoadedUrl());
        // An ordinary link loads in the web view; Back then goes back in the page and stays on it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/carwash/about"));
        shadowOf(web).pushEntryToHistory("https://www.facebook.com/carwash");
        shadowOf(web).pushEntryToHistory("https://www.facebook.com/carwash/about");
        d.activity.onBackPressed();
        d.settle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(web.isShown());
        // A web link to a PDF goes to a PDF viewer; with none installed, an alert says so.
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app?screen=web&resource=https://www.example.com/prices.pdf")));
        d.settle();
        assertNotNull(d.texts().toString(), d.find("Please install PDF viewer application to access this content"));
        d.click("Dismiss");
        shadowOf(d.app).checkActivities(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:wash@example.com");
        Intent mail = started(d, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:wash@example.com", mail.getDataString());
        // An Instagram link goes to the Instagram app with the profile's page.
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app?screen=instagram&resource=https://www.instagram.com/carwash/")));
        d.settle();
        Intent instagram = started(d, Intent.ACTION_VIEW);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("https://www.instagram.com/carwash", instagram.getDataString());
    }

    // J34: on the Luxembourg channel, a tile with data capture shows its short form (message, phone)
    // first; Skip goes straight on to the tile's content, the site map.
    @Test
    public void dataCaptureTileShowsTheFormThenSkipOpensItsContent() {
        AppDriver d = AppDriver.start();
        d.switchToLuxembourg();
        androidx.recyclerview.widget.RecyclerView grid = d.root().findViewById(R.id.fragment_heroimages_grid);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        d.settle();
        d.tile("lu-home-survey").performClick();
        d.settle();
        assertNotNull(d.find("Leave your phone number for wash reminders"));
        assertTrue(d.activity.findViewById(R.id.fragment_register_phone).isShown());
        d.click(d.app.getString(R.string.EE_DATA_COLLECTION_SKIP_BUTTON));
        assertNull(d.find("Leave your phone number for wash reminders"));
        assertNotNull(locator(d));
    }

    /** The user comes back from another app (the share sheet): the activity and its screens resume. */
    private static void backFromOtherApp(AppDriver d) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(d.activity);
        instrumentation.callActivityOnStop(d.activity);
        instrumentation.callActivityOnRestart(d.activity);
        instrumentation.callActivityOnStart(d.activity);
        instrumentation.callActivityOnResume(d.activity);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(d.activity, "onPostResume");
        d.settle();
    }

    /** The user scrolls the invite list to its end. */
    private static void toListEnd(AppDriver d) {
        androidx.recyclerview.widget.RecyclerView list = d.activity.findViewById(R.id.invite_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        d.settle();
    }

    private static JSONArray invites(AppDriver d) {
        try {
            JSONObject state = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                    new java.io.File(d.app.getFilesDir(), "podifi-server.json").toPath())));
            return state.toString().contains("invites") ? findInvites(state) : new JSONArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONArray findInvites(Object node) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.has("invites")) {
                return o.optJSONArray("invites");
            }
            for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                JSONArray found = findInvites(o.opt(keys.next()));
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                JSONArray found = findInvites(((JSONArray) node).opt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void login() {
        new AppDriver().app.sdk.updateConsumer(m -> { }, new Consumer.Builder()
                .setEmail("ann@example.com").setPassword("Secret-pass-1").build());
    }

    /** A maps app that handles geo: links. */
    private static void mapsApp(String name) {
        ComponentName maps = new ComponentName(name, name + ".Map");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        AppDriver d = new AppDriver();
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    private static void deviceAt(double latitude, double longitude) {
        AppDriver d = new AppDriver();
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) d.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    private static SiteLocatorFragment locator(AppDriver d) {
        return (SiteLocatorFragment) ((androidx.fragment.app.FragmentActivity) d.activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The next intent the app started with this action, skipping others (permission requests). */
    private static Intent started(AppDriver d, String action) {
        Intent intent;
        while ((intent = shadowOf(d.app).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("No " + action + " intent started");
    }

    /** The pin of the site with this name. */
    private static View pin(AppDriver d, String name) {
        return d.findView(v -> v.getParent() instanceof com.google.android.gms.maps.MapView
                && name.equals(String.valueOf(v.getContentDescription())));
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The map's pins (their titles), in the maps stand-in's view. */
    private static List<String> pins(View view, List<String> titles) {
        if (view.getParent() instanceof com.google.android.gms.maps.MapView && view.getContentDescription() != null) {
            titles.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pins(((ViewGroup) view).getChildAt(i), titles);
            }
        }
        return titles;
    }
}
