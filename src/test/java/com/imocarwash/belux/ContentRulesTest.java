package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.screens.HeroImagesFragment;
import app.ui.content.ImageCarouselViewHolder;
import app.ui.content.ResourceDialog;
import app.ui.content.WebViewHolder;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.model.Configuration;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.Redemption;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rules of the home tiles, the card descriptions and the push handling (issue 6): the span and
 * holder a tile gets per hero style, what a card's button says to a screen reader, and which
 * pushes become a notification, a dialog or a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /** The server hands the app its configuration with another hero style. */
    private static void heroStyle(AppDriver driver, String style) {
        Map<String, Object> values = new HashMap<>(driver.app.appCache.getSettings().configuration.asMap());
        values.put("heroStyle", style);
        driver.app.appCache.setConfiguration(Configuration.get(values));
        driver.settle();
    }

    /** The content descriptions of the shown views, in screen order. */
    private static List<String> descriptions(View view, List<String> out) {
        if (view.isShown()) {
            if (view.getContentDescription() != null && view.getId() != View.NO_ID
                    && !(view.getParent() instanceof androidx.appcompat.widget.Toolbar)) {
                out.add(view.getContentDescription().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                descriptions(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void deliver(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        UAirship.shared().getPushManager().deliverPush(new PushMessage(data));
    }

    private static boolean shows(FragmentActivity activity, String simpleName) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    // HeroImagesFragment.parseStyle/HeroAdapter.setStyle (HeroImagesFragment.java:174-212, 598-626),
    // the span adapters' getSpanCount (ListHeroImageAdapter:133, ModuloHeroImageAdapter:162,
    // HalfSpanHeroImageAdapter:190, FullSpanHeroImageAdapter:193, GridHeroImageAdapter:129) and
    // HeroImageAdapter.getItemViewType/createViewHolder (:119-184): each style lays the tiles out in
    // its spans (of hero_image_total_span 2), the negative-order images make the first row a
    // carousel as wide as the row (HeroSpanSizeLookup), and the web tile is a web view loaded with
    // the server's payload in every style.
    @Test
    public void heroStyleLaysTilesOutInItsSpansWithTheCarouselAndTheWebTile() {
        AppDriver driver = AppDriver.start();
        HeroImagesFragment home = (HeroImagesFragment) ((FragmentActivity) driver.activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        String[][] styles = {{"grid", "211111"}, {"list", "222222"}, {"1plus2", "211211"},
                {"1fullsize", "211111"}, {"1fullsizesquare", "211111"}, {"mosaic", "222222"}};
        for (String[] style : styles) {
            heroStyle(driver, style[0]);
            RecyclerView grid = home.recyclerView;
            grid.scrollToPosition(0);
            driver.settle();
            assertTrue(style[0], grid.findViewHolderForAdapterPosition(0) instanceof ImageCarouselViewHolder);
            GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
            StringBuilder spans = new StringBuilder();
            for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
                int span = layout.getSpanSizeLookup().getSpanSize(position);
                spans.append(span);
                RecyclerView.ViewHolder shown = grid.findViewHolderForAdapterPosition(position);
                if (shown != null) {
                    // A full-span tile is as wide as the grid, a half-span one half as wide.
                    assertEquals(style[0] + " tile " + position, span == 2, shown.itemView.getWidth() > grid.getWidth() / 2);
                }
            }
            assertEquals(style[0], style[1], spans.toString());

            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            driver.settle();
            RecyclerView.ViewHolder last = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1);
            assertTrue(style[0] + ": " + last, last instanceof WebViewHolder);
            WebViewHolder web = (WebViewHolder) last;
            assertEquals(style[0], "home-tips", ((HeroImage) web.container.getTag()).getHeroImageKey());
            String loaded = shadowOf(web.webView).getLastLoadedUrl();
            assertTrue(style[0] + ": " + loaded, loaded != null && loaded.startsWith("https://www.example.com/wash-tips?data="));
            // Forget this binding, so that the next style has to bind the tile again.
            web.container.setTag(null);
            web.webView.loadUrl("about:blank");
        }
    }

    // CardDescriptionBinder.updateContentDescription (:110-176), bound by LoyaltyItemBinder.setupOptIn:
    // a card not in the wallet offers to save it, adding "Login required" while logged out; in the
    // wallet an offer offers removal, a stamp card reads its stamps and a points card its total.
    @Test
    @Config(qualifiers = "h2000dp")
    public void cardDescriptionsFollowTheWalletAndLoginState() {
        AppDriver driver = AppDriver.start();
        driver.tap("Offers");
        assertEquals(List.of("Save Half-price wax to wallet Login required", "Save Free vacuum to wallet Login required",
                "Save 10% off your next wash to wallet Login required", "Save Wash club to wallet Login required",
                "Save Belgian wash trail to wallet Login required"), descriptions(driver.root(), new ArrayList<>()));

        WhiteLabelApplication app = driver.app;
        app.sdk.updateConsumer(m -> { }, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret#123").build());
        for (String code : new String[]{"WASH-1001", "WASH-1002", "POINTS-60-A"}) {
            app.sdk.redeem(m -> { }, new Redemption(code));
        }
        app.sdk.issueOffer(m -> { }, app.appCache.getOffer("offer-wax-half"));
        app.sdk.syncWithServer(null);
        driver.settle();
        driver.tap("Home");
        driver.tap("Offers");
        assertEquals(List.of("Remove Half-price wax from wallet", "Save Free vacuum to wallet",
                "Save 10% off your next wash to wallet", "2 of 5 stamps collected", "Save Belgian wash trail to wallet"),
                descriptions(driver.root(), new ArrayList<>()));
        driver.tap("Wallet");
        assertEquals(List.of("Remove Half-price wax from wallet", "2 of 5 stamps collected",
                "60" + app.getString(R.string.EE_POINTS_CARD_POINTS)), descriptions(driver.root(), new ArrayList<>()));
    }

    // PushNotificationHandler.d (:176-296) → NotificationHelper.buildNotification: in the background a
    // push whose action the app does not handle itself is still posted, on the channel the push
    // names or else the default one.
    @Test
    public void backgroundPushesArePostedOnTheirChannelWhateverTheirAction() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        AppDriver driver = AppDriver.start();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(driver.activity);
        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);

        deliver(PushMessage.EXTRA_ALERT, "Sites open late", "action", "refresh_sites",
                "com.urbanairship.notification_channel", "sites");
        deliver(PushMessage.EXTRA_ALERT, "Your wash is ready", "screen", "HOME");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        List<String> seen = new ArrayList<>();
        for (Notification notification : posted) {
            seen.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "@" + notification.getChannelId());
        }
        assertTrue(seen.toString(), seen.contains("Sites open late@sites"));
        assertTrue(seen.toString(), seen.contains("Your wash is ready@com.urbanairship.default"));
    }

    // PushNotificationHandler.d in the foreground → WhiteLabelMainActivity.showPushDialog →
    // ScreenResourceForwarder.forwardResource → WhiteLabelNavigator.onScreenResourceForwardingShowDialog:
    // a push without text opens its screen at once; one for a screen the app does not know gets an
    // OK button that leaves the app where it is; one with a big picture shows the picture dialog
    // (ResourceDialog) with its title and screen title.
    @Test
    public void foregroundPushOpensItsScreenOrTheDialogItsContentAsksFor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        AppDriver driver = AppDriver.start();
        FragmentActivity main = (FragmentActivity) driver.activity;

        deliver("screen", "MAP");
        driver.settle();
        assertTrue(shows(main, "SiteLocatorFragment"));
        assertFalse(driver.texts().contains("View"));

        driver.tap("Home");
        deliver(PushMessage.EXTRA_ALERT, "Hello from the club", "screen", "nowhere");
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Hello from the club"));
        assertFalse(driver.texts().contains("View"));
        driver.click("OK");
        assertFalse(driver.texts().contains("Hello from the club"));
        assertTrue(shows(main, "HeroImagesFragment"));

        File picture = new File(driver.app.getFilesDir(), "wax.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        deliver(PushMessage.EXTRA_ALERT, "Half price today", "title", "Wax deal", "screenTitle", "Half-price wax",
                "screen", "OFFER", "resource", "offer-wax-half",
                PushMessage.EXTRA_STYLE, "{\"bigPicture\":\"" + android.net.Uri.fromFile(picture) + "\"}");
        driver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View title = dialog.findViewById(R.id.notification_big_picture_title);
        while (title != null && !(title instanceof ResourceDialog)) {
            title = title.getParent() instanceof View ? (View) title.getParent() : null;
        }
        ResourceDialog content = (ResourceDialog) title;
        assertNotNull(content);
        assertEquals("Wax deal", content.titleView.getText().toString());
        assertEquals("Half-price wax", content.subtitleView.getText().toString());
        assertNull(driver.find("View"));
        for (int i = 0; i < 100 && !content.rootView.isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(content.rootView.isShown());
    }
}
