package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.NavigatorCallbacks;
import app.screens.BaseDetailFragment;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.IntentForwardingActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.Redemption;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Loyalty jobs J22-J27: stamp card, rewards, points card, scan to redeem, membership card, promo code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LoyaltyJobsTest {

    /** Ann registers (as the register screen does), redeems the codes, and opens the app. */
    private static AppDriver member(String... codes) {
        WhiteLabelApplication app = (WhiteLabelApplication) RuntimeEnvironment.getApplication();
        app.sdk.updateConsumer(m -> { }, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret#123").build());
        for (String code : codes) {
            app.sdk.redeem(m -> { }, new Redemption(code));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.start();
    }

    /** The logged-in consumer as the server stand-in stores it. */
    private static JSONObject server(AppDriver d) throws Exception {
        JSONObject state = new JSONObject(new String(Files.readAllBytes(new File(d.app.getFilesDir(), "podifi-server.json").toPath())));
        JSONObject channel = state.getJSONObject("channels").getJSONObject(d.app.userPrefs.preferences.getString(AppPreferences.lastChannelKey, "local"));
        return channel.getJSONObject("consumers").getJSONObject(channel.getString("session"));
    }

    private static int points(AppDriver d, String scheme) throws Exception {
        return server(d).getJSONObject("schemes").getJSONObject(scheme).getInt("pointsTotal");
    }

    /** Taps the home tile that opens the screen. */
    private static void tapTile(AppDriver d, String screen) {
        View tile = d.findView(v -> v.getTag() instanceof HeroImage && ((HeroImage) v.getTag()).getScreen().name().equals(screen));
        if (tile == null) {
            RecyclerView grid = d.root().findViewById(R.id.fragment_heroimages_grid);
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            d.settle();
            tile = d.findView(v -> v.getTag() instanceof HeroImage && ((HeroImage) v.getTag()).getScreen().name().equals(screen));
        }
        assertNotNull("no " + screen + " tile", tile);
        tile.performClick();
        d.settle();
    }

    /**
     * Ann switches to the Luxembourg channel (J12), whose identity service signs her in with her
     * device account (J6), and scans the codes there (J25).
     */
    private static AppDriver luxembourg(String... codes) {
        AppDriver d = AppDriver.start();
        d.switchToLuxembourg();
        shadowOf(AccountManager.get(d.app)).addAccount(new Account("ann@example.com", "local"));
        d.pickAccount("ann@example.com");
        for (String code : codes) {
            link(d, "BARCODE");
            d.type(R.id.fragment_barcode_scanner_code, code);
            d.click(R.id.fragment_barcode_scanner_submit);
        }
        return d;
    }

    /** Ann opens the Luxembourg wash card from the wallet. */
    private static AppDriver washCard(String... codes) {
        AppDriver d = luxembourg(codes);
        d.tap("Wallet");
        d.tap("Wash card");
        return d;
    }

    /** The stamp grid's stamps, in order, once Glide's loader threads have measured the stamp image. */
    private static java.util.List<ImageView> stamps(AppDriver d) throws InterruptedException {
        ViewGroup grid = d.root().findViewById(R.id.loyalty_stamp_template_simple_grid);
        for (int wait = 0; wait < 50 && grid.getChildCount() == 0; wait++) {
            Thread.sleep(100);
            d.settle();
        }
        java.util.List<ImageView> stamps = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            stamps.add(grid.getChildAt(i).findViewById(R.id.loyalty_stamp_template_simple_item_iv));
        }
        return stamps;
    }

    /** Decodes the barcode the image view shows, as a till's scanner would. */
    private static Result scan(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }

    private static Fragment shown(AppDriver d, String simpleName) {
        return shown(((FragmentActivity) d.activity).getSupportFragmentManager(), simpleName);
    }

    private static Fragment shown(FragmentManager manager, String simpleName) {
        for (Fragment f : manager.getFragments()) {
            Fragment found = !f.isAdded() ? null : f.getClass().getSimpleName().equals(simpleName) ? f
                    : shown(f.getChildFragmentManager(), simpleName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a deep link http://localhost/app/{path} as the browser would. */
    private static void link(AppDriver d, String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/app/" + path));
        link.setClass(d.app, IntentForwardingActivity.class);
        d.open(link);
        d.follow();
    }

    // J22: the stamp card shows the membership number, the card's barcode (a QR code of its
    // number, readable at the till) and its stamps, 2 collected and 3 to go, each wholly inside the
    // card; its card section shows no third picture; sharing it names the card; its nearest stores
    // are 3 of its sites, and a row opens that site. The trail card (UNIQUE collection) maps its
    // participating sites, every pin inside the map.
    @Test
    public void stampCardShowsBarcodeAndMembershipNumber() throws Exception {
        AppDriver d = member("WASH-1001", "WASH-1002", "TRAIL-BRU");
        java.util.List<String> stamps = new java.util.ArrayList<>();
        tapTile(d, "LOYALTY");
        assertNotNull(shown(d, "LoyaltyDetailFragment"));
        assertFalse(d.root().findViewById(R.id.detail_card_resource).findViewById(R.id.card_resource_iv).isShown());
        assertTrue(d.texts().contains(d.app.getConsumer().getMembershipNumber()));
        String number = server(d).getJSONObject("schemes").getJSONObject("wash-club").getString("transactionId");
        assertTrue(d.texts().contains(number));
        Result code = scan(d.root().findViewById(R.id.card_barcode_iv));
        assertEquals(com.google.zxing.BarcodeFormat.QR_CODE, code.getBarcodeFormat());
        assertEquals(number, code.getText());
        android.graphics.Rect card = new android.graphics.Rect();
        assertTrue(((View) d.root().findViewById(R.id.card_stamps_container).getParent()).getGlobalVisibleRect(card));
        for (ImageView stamp : stamps(d)) {
            stamps.add(String.valueOf(stamp.getContentDescription()));
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(seen + " not in " + card, stamp.getGlobalVisibleRect(seen) && card.contains(seen)
                    && seen.width() == stamp.getWidth() && seen.height() == stamp.getHeight());
        }
        String collected = d.app.getString(R.string.EE_STAMP_COLLECTED);
        String empty = d.app.getString(R.string.EE_STAMP);
        assertEquals(java.util.Arrays.asList(collected, collected, empty, empty, empty), stamps);
        d.click(R.id.base_detail_share_button);
        Intent share = shadowOf(d.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me in the car wash club: Wash club", share.getStringExtra(Intent.EXTRA_TEXT));
        java.util.List<String> all = java.util.Arrays.asList("Brussels Centre", "Antwerp Harbour", "Ghent Ring", "Liège Meuse");
        java.util.List<String> nearest = new java.util.ArrayList<>(d.texts());
        nearest.retainAll(all);
        assertTrue(d.texts().contains(d.app.getString(R.string.EE_OFFER_DETAIL_SECTION_HEADER_NEAREST_STORES)));
        assertEquals(all.subList(0, 3), nearest);
        d.tap("Antwerp Harbour");
        assertEquals("antwerp", ((app.screens.SiteDetailFragment) shown(d, "SiteDetailFragment")).getSite().getSiteKey());
        // The site shows whole, with its title bar, and Back closes it.
        assertTrue(shown(d, "SiteDetailFragment").getView().findViewById(R.id.base_detail_toolbar).isShown());
        d.activity.onBackPressed();
        d.settle();
        assertNull(shown(d, "SiteDetailFragment"));
        assertNotNull(shown(d, "LoyaltyDetailFragment"));
        d.tap("Wallet");
        d.tap("Belgian wash trail");
        ViewGroup map = (ViewGroup) d.findView(v -> v instanceof com.google.android.gms.maps.MapView);
        java.util.Set<String> sites = new java.util.HashSet<>();
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(map.getGlobalVisibleRect(shown));
        for (int i = 0; i < map.getChildCount(); i++) {
            View pin = map.getChildAt(i);
            sites.add(String.valueOf(pin.getContentDescription()));
            android.graphics.Rect rect = new android.graphics.Rect();
            assertTrue(pin.getContentDescription() + " not on the map", pin.getGlobalVisibleRect(rect) && shown.contains(rect)
                    && rect.width() >= pin.getWidth() && rect.height() >= pin.getHeight());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Brussels Centre", "Antwerp Harbour", "Ghent Ring", "Liège Meuse")), sites);
    }

    // J18/J22/J24: SAVE on a card not in the wallet, opened from Offers: logged out it asks to log
    // in; logged in the server holds the card and the card shows as saved (no SAVE, its stamps),
    // also after coming back; the points card likewise (its total).
    @Test
    public void saveButtonPutsTheCardInTheWallet() throws Exception {
        AppDriver d = AppDriver.start();
        d.tap("Offers");
        d.tap("Wash club");
        saveCard(d);
        assertTrue(d.texts().contains("Login required"));
        d.tap("Cancel");
        d.app.sdk.updateConsumer(m -> { }, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret#123").build());
        d.settle();
        saveCard(d);
        assertEquals(d.app.getString(R.string.EE_OFFER_DETAIL_ISSUE_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(0, points(d, "wash-club"));
        assertEquals(null, saveButton(d));
        assertEquals(5, stamps(d).size());
        d.comeBack();
        assertEquals(null, saveButton(d));
        assertTrue(stamps(d).get(4).getGlobalVisibleRect(new android.graphics.Rect()));
        // The points card, swiped to, saves likewise and shows its total.
        ((androidx.viewpager2.widget.ViewPager2) d.root().findViewById(R.id.fragment_detail_pager)).setCurrentItem(5);
        d.settle();
        assertEquals("Wash points", d.title());
        saveCard(d);
        assertEquals(0, points(d, "wash-points"));
        assertEquals(null, saveButton(d));
        assertTrue(d.find("points").getGlobalVisibleRect(new android.graphics.Rect()));
    }

    // J18/J24: a card opened on its own, from its home tile or its link, saves from its SAVE too
    // and shows as saved.
    @Test
    public void saveButtonOnACardOpenedOnItsOwn() throws Exception {
        AppDriver d = member();
        tapTile(d, "LOYALTY");
        saveCard(d);
        assertEquals(0, points(d, "wash-club"));
        assertEquals(5, stamps(d).size());
        link(d, "POINT/wash-points");
        assertEquals("Wash points", d.title());
        saveCard(d);
        assertEquals(0, points(d, "wash-points"));
        assertEquals(null, saveButton(d));
    }

    /** The footer's SAVE on screen (the pager's other pages lie beside it), or null. */
    private static View saveButton(AppDriver d) {
        return d.findView(v -> v.getId() == R.id.base_detail_primary_button && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** Touches SAVE: the touch goes to its first clickable ancestor, as on a phone. */
    private static void saveCard(AppDriver d) {
        View save = saveButton(d);
        d.onScreen(save);
        while (!save.isClickable()) {
            save = (View) save.getParent();
        }
        save.performClick();
        d.settle();
    }

    /** The maps stand-in's view, whose children are the map's pins. */
    // J22 rule: the configured style picks the barcode: "ean128" a Code 128 of the same number, a
    // style the app does not know no barcode image at all.
    @Test
    public void barcodeFormatFollowsTheStyle() throws Exception {
        AppDriver d = member("WASH-1001");
        tapTile(d, "LOYALTY");
        Fragment card = shown(d, "LoyaltyDetailFragment");
        View barcode = (View) d.root().findViewById(R.id.card_barcode_iv).getParent();
        String number = server(d).getJSONObject("schemes").getJSONObject("wash-club").getString("transactionId");
        NavigatorCallbacks navigator = (NavigatorCallbacks) ((BaseDetailFragment<?>) card).getScreenCallbacks();
        UiHelper.bindBarcode(barcode, number, 0, "EAN128", null, null, true, navigator);
        Result code = scan(barcode.findViewById(R.id.card_barcode_iv));
        assertEquals(com.google.zxing.BarcodeFormat.CODE_128, code.getBarcodeFormat());
        assertEquals(number, code.getText());
        UiHelper.bindBarcode(barcode, number, 0, "QR_CODE", null, null, true, navigator);
        assertEquals(View.GONE, barcode.findViewById(R.id.card_barcode_iv).getVisibility());
    }

    // J24: a points card opens the points screen: total, description, transactions; it stays
    // after coming back.
    @Test
    public void pointsCardShowsTotalAndTransactions() {
        AppDriver d = member("POINTS-60-A");
        d.tap("Wallet");
        d.tap("Wash points");
        assertNotNull(shown(d, "LoyaltyCardFragment"));
        assertEquals("Wash points", d.title());
        assertFalse(d.activity.findViewById(R.id.base_detail_share_button).isShown());
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("60", "points",
                "One point per euro; 100 points buy a free wash.", "Brussels Centre")));
        d.comeBack();
        assertEquals("Wash points", d.title());
    }

    // J25: the scan tile opens the scanner; an unknown code shows the server's refusal; a stamp
    // code adds its stamp to the card. J23: the fifth stamp fills the Wash club card: the server
    // pays its reward, "Free wash", into the wallet and the card starts a new round.
    @Test
    public void scannedCodeIsRedeemed() throws Exception {
        AppDriver d = member("WASH-1002", "WASH-1003", "WASH-1004", "WASH-1005");
        tapTile(d, "BARCODE");
        assertEquals("Redeem a code", d.title());
        d.type(R.id.fragment_barcode_scanner_code, "NO-SUCH-CODE");
        d.click(R.id.fragment_barcode_scanner_submit);
        assertEquals("This code is not valid", ShadowToast.getTextOfLatestToast());
        d.type(R.id.fragment_barcode_scanner_code, "WASH-1001");
        d.click(R.id.fragment_barcode_scanner_submit);
        assertNotNull(d.find("1 stamp added to Wash club. Free wash was added to the wallet"));
        assertEquals(0, points(d, "wash-club"));
        assertEquals(0, d.app.appCache.getLoyaltyScheme("wash-club", true).getLoyaltyPoints().getPointsTotal());
        d.tap("Wallet");
        android.widget.TextView count = d.root().findViewById(R.id.card_resource_stampcounter_count);
        assertTrue(count.getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals("0", String.valueOf(count.getText()));
        assertTrue(d.find("Free wash").getGlobalVisibleRect(new android.graphics.Rect()));
    }

    // J26: the membership link opens the card with the number for a logged-in consumer; signed out,
    // nothing opens.
    @Test
    public void membershipCardShowsTheNumber() {
        AppDriver d = member();
        link(d, "MEMBERSHIP");
        assertEquals("MembershipCardActivity", d.activity.getClass().getSimpleName());
        assertTrue(d.texts().contains(d.app.getConsumer().getMembershipNumber()));
        d.app.sdk.logoutConsumer(m -> { });
        d.settle();
        AppDriver out = AppDriver.start();
        link(out, "MEMBERSHIP");
        assertEquals("WhiteLabelMainActivity", out.activity.getClass().getSimpleName());
    }

    // J26: the card's "save to pay" button opens its pass.
    @Test
    public void saveToPayOpensThePass() {
        AppDriver d = member("WASH-1001");
        tapTile(d, "LOYALTY");
        d.click(R.id.btn_save_to_pay);
        Intent pass = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pass.getAction());
        assertEquals("https://pay.example.com/passes/wash-club", String.valueOf(pass.getData()));
    }

    // J27: the promotion link fills in its code; redeeming it puts the offer in the wallet.
    @Test
    public void promoCodeIsRedeemed() throws Exception {
        AppDriver d = member();
        link(d, "PROMOTION/WELCOME10");
        assertEquals("Promo code", d.title());
        EditText editor = d.root().findViewById(R.id.fragment_promo_code_editor);
        assertEquals("WELCOME10", editor.getText().toString());
        d.click(R.id.fragment_promo_code_submit);
        assertTrue(d.texts().contains("10% off your next wash was added to the wallet"));
        assertTrue(server(d).getJSONArray("offers").toString().contains("offer-welcome-10"));
    }

    // J27 rules: an empty field asks for a code; a used code shows the server's refusal.
    @Test
    public void promoCodeRefusals() throws Exception {
        AppDriver d = member("WELCOME10");
        link(d, "PROMOTION/WELCOME10");
        d.click(R.id.fragment_promo_code_submit);
        assertEquals("This code has already been used", ShadowToast.getTextOfLatestToast());
        d.type(R.id.fragment_promo_code_editor, " ");
        d.click(R.id.fragment_promo_code_submit);
        EditText editor = d.root().findViewById(R.id.fragment_promo_code_editor);
        assertEquals(d.app.getString(R.string.screens_promo_code_required), String.valueOf(editor.getError()));
    }

    // J23: the wash card's "Free vacuum" tier is reached at 2 of 4 stamps: its stamp asks for
    // confirmation, and collecting spends the 2 stamps; the card shows none collected.
    @Test
    public void rewardStampCollectsTheReward() throws Exception {
        AppDriver d = washCard("LU-WASH-1", "LU-WASH-2");
        stamps(d).get(1).performClick();
        d.settle();
        d.click(d.app.getString(R.string.EE_LOYALTY_DETAIL_STAMP_REWARD_CONFIRMATION_YES));
        assertEquals(0, points(d, "lu-wash-card"));
        for (ImageView stamp : stamps(d)) {
            assertEquals(d.app.getString(R.string.EE_STAMP), String.valueOf(stamp.getContentDescription()));
        }
    }

    // J23 rule: before its tier is reached (1 of 2 stamps) the reward stamp takes no tap: nothing
    // is asked and nothing spent.
    @Test
    public void rewardStampRefusedWithoutEnoughStamps() throws Exception {
        AppDriver d = washCard("LU-WASH-1");
        ImageView reward = stamps(d).get(1);
        assertEquals(d.app.getString(R.string.EE_STAMP), String.valueOf(reward.getContentDescription()));
        reward.performClick();
        d.settle();
        assertEquals(null, d.find(d.app.getString(R.string.EE_LOYALTY_DETAIL_STAMP_REWARD_CONFIRMATION_MESSAGE)));
        assertEquals(1, points(d, "lu-wash-card"));
    }

    // J26: on a channel whose configuration has no membership card, the link shows the
    // not-available message and opens nothing.
    @Test
    public void membershipCardNotAvailableOnAChannelWithoutOne() {
        AppDriver d = luxembourg();
        link(d, "MEMBERSHIP");
        assertEquals(d.app.getString(R.string.EE_SETTINGS_MEMBERSHIP_NUMBER_NOT_AVAILABLE), ShadowToast.getTextOfLatestToast());
        assertEquals("WhiteLabelMainActivity", d.activity.getClass().getSimpleName());
    }
}
