/*
 * Robolectric tests that drive the white-label app through AppDriver as a user would: each test
 * starts the app, taps and types through its screens, then checks the shown fragment, the shown
 * texts, the app cache and the SDK's answers. Private helpers do the setup a screen would
 * otherwise do. They log a consumer in, rewrite one configuration setting, read the wallet keys
 * back through a search, and start a pull-to-refresh. They all act on the same application object,
 * reached through the driver's app field. Nearly every step that reaches the SDK or changes the
 * configuration is followed by settle, so the main looper runs the posted work before anything is
 * checked.
 */
package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import app.screens.BrowseFragment;
import app.screens.DetailFragment;
import app.screens.EmptyWalletFragment;
import app.screens.FeedFragment;
import app.screens.HeroImagesFragment;
import app.screens.LoginFragment;
import app.screens.RegisterFragment;
import app.screens.SiteLocatorFragment;
import app.screens.WelcomeFragment;
import app.ui.content.FullSpanHeroImageAdapter;
import app.ui.content.ListHeroImageAdapter;
import app.ui.content.HalfSpanHeroImageAdapter;
import app.ui.content.GridHeroImageAdapter;
import app.ui.content.ModuloHeroImageAdapter;

import com.google.android.material.tabs.TabLayout;

import com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomPasswordEditor;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImagePagerAdapter;
import com.vallera.podifi.android.client.whitelabel.lib.utils.SearchSuggestionsProvider;
import com.vallera.podifi.android.sdk.message.SearchResultMessage;
import com.vallera.podifi.android.sdk.model.Configuration;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResourceTypes;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Content jobs J13-J18, J20, J21: home tiles, feed, welcome, browse, detail, wallet, search. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /** The shown fragment of this type, or a failure naming what is shown. */
    private static <T> T shown(AppDriver d, Class<T> type) {
        // Walks the activity's support fragments in the order the fragment manager gives them. The
        // first one that is both of the asked type and visible is returned, so a hidden instance
        // of the same type is passed over. Each fragment passed over has its class name kept, so a
        // failure lists what the screen holds instead.
        List<String> names = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) d.activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            names.add(f.getClass().getSimpleName());
        }
        throw new AssertionError(type.getSimpleName() + " not shown: " + names);
    }

    /** Logs a new consumer in the way the register screen does (setup only). */
    private static void register(AppDriver d) {
        // Sets the consumer straight through the SDK with no callback, skipping the register form.
        // The settle below lets the work this posts run before the caller goes on.
        d.app.sdk.updateConsumer(null, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret-pass1").build());
        d.settle();
    }

    /** The server hands the app a configuration with one setting changed. */
    private static void configure(AppDriver d, String key, Object value) throws Exception {
        // The channel file is read afresh on every call, so each change starts from the file's
        // configuration, not from the last change. Calling this for heroStyle and then for
        // feedEnabled leaves only feedEnabled changed.
        try (InputStream in = ContentJobsTest.class.getResourceAsStream("/podifi-channel.json")) {
            JSONObject conf = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("channels").getJSONObject("local").getJSONObject("configuration");
            // JSONObject.put returns the same object, so the configuration given to the cache is
            // the file's local configuration with just this key replaced or added.
            d.app.appCache.setConfiguration(new Configuration(conf.put(key, value)));
        }
        d.settle();
    }

    /** The keys of what the server stand-in holds in the logged-in consumer's wallet. */
    private static List<String> wallet(AppDriver d) {
        // The search callback fills keys. The settle after the search runs the main looper, so the
        // callback can fire before the list is returned; each wallet item is read as a
        // DisplayableCard for its key.
        List<String> keys = new ArrayList<>();
        d.app.sdk.search(m -> {
            for (Object item : ((SearchResultMessage) m).getResult().getWallet()) {
                keys.add(DisplayableCard.from(item).getKey());
            }
        }, new Search.Builder().addType(SearchResourceTypes.walletType()).build());
        d.settle();
        return keys;
    }

    private static List<String> names(BrowseFragment list) {
        // Names come from the adapter in its order, so cards not yet scrolled into view are
        // included.
        List<String> names = new ArrayList<>();
        for (DisplayableCard card : list.adapter.getItems()) {
            names.add(card.getName());
        }
        return names;
    }

    /** The colour at the middle of the picture that the view (or the first image view in it) shows on screen. */
    private static int middle(View view) {
        // findView tests the given view first, so a view that is itself an ImageView is used as
        // is. The visible-rect check makes the sampled colour one that shows on screen. The
        // drawable must be a BitmapDrawable for the cast. A 200x100 picture is sampled at pixel
        // (100, 50).
        ImageView image = (ImageView) AppDriver.findView(view, v -> v instanceof ImageView);
        assertTrue(image.getGlobalVisibleRect(new Rect()));
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    // J13: the tiles, the carousel and the menu show the server's pictures (stubs/images: hero-club,
    // hero-wax and menu-home are solid green, orange and yellow).
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsTilesWithCarouselAndATileOpensItsTarget() throws Exception {
        AppDriver d = AppDriver.start();
        HeroImagesFragment home = shown(d, HeroImagesFragment.class);
        // With the configuration the app starts with, Home uses the grid layout, and the carousel
        // holds a single page that still has an auto-scroller.
        assertTrue(home.adapter.currentStyle instanceof GridHeroImageAdapter);
        ViewPager2 carousel = d.root().findViewById(R.id.image_carousel_viewpager);
        assertEquals(1, carousel.getAdapter().getItemCount());
        assertNotNull(home.adapter.currentStyle.autoScroller);
        // The pictures arrive off the main thread; sampling before they do would meet an image
        // view whose drawable is still null.
        d.awaitImages();
        assertEquals(0xFF1E8449, middle(d.tile("home-club")));
        assertEquals(0xFFE67E22, middle(carousel));
        // The selected icon is looked up from the Home label's parent, so it is the icon beside
        // that label.
        assertEquals(0xFFFFD54F, middle(((View) d.find("Home").getParent()).findViewById(R.id.icon_selected)));

        // The map tile carries no text to tap by, so it is found by its hero image tag and clicked
        // directly.
        d.tile("home-map").performClick();
        d.settle();
        shown(d, SiteLocatorFragment.class);
    }

    @Test
    public void heroStyleSettingPicksTheLayout() throws Exception {
        AppDriver d = AppDriver.start();
        HeroImagesFragment home = shown(d, HeroImagesFragment.class);
        // Each pair is a heroStyle value and the adapter class expected for it. An unknown value
        // falls back to the list layout, as list itself does. The same home fragment is kept
        // throughout, so its adapter must switch style in place.
        Object[][] styles = {{"1plus2", ModuloHeroImageAdapter.class}, {"1fullsize", HalfSpanHeroImageAdapter.class},
                {"1fullsizesquare", FullSpanHeroImageAdapter.class}, {"list", ListHeroImageAdapter.class},
                {"grid", GridHeroImageAdapter.class}, {"unknown", ListHeroImageAdapter.class}};
        for (Object[] style : styles) {
            configure(d, "heroStyle", style[0]);
            // The style name is the assertion message, so a failure says which value picked the
            // wrong layout.
            assertEquals(style[0].toString(), style[1], home.adapter.currentStyle.getClass());
        }
    }

    @Test
    public void feedSettingShowsTheFeedOfTiles() throws Exception {
        AppDriver d = AppDriver.start();
        configure(d, "feedEnabled", true);
        // The feed is switched on while Home shows; leaving for Offers and coming back to Home is
        // how the test gets the feed fragment shown.
        d.tap("Offers");
        d.tap("Home");
        FeedFragment feed = shown(d, FeedFragment.class);
        RecyclerView list = (RecyclerView) AppDriver.findView(feed.getView(), v -> v instanceof RecyclerView);
        // One feed row is expected for each hero image the cache holds.
        assertEquals(d.app.appCache.getHeroImages().size(), list.getAdapter().getItemCount());
        // A card opened from the feed, then Home: the new feed shows its rows.
        list.getChildAt(0).performClick();
        d.settle();
        d.tap("Home");
        // The list is looked up again under the newly shown feed fragment, and the final count
        // below is read from this new list.
        list = (RecyclerView) AppDriver.findView(shown(d, FeedFragment.class).getView(), v -> v instanceof RecyclerView);
        assertTrue(list.getChildCount() > 0 && list.getChildAt(0).getGlobalVisibleRect(new Rect()));
        // Back in the app, the feed still follows the server: a search that brings one tile less
        // shows one row less.
        d.comeBack();
        // Removing from a copy leaves the list the cache returned untouched. The shortened copy is
        // then written back under list.heroimages, and settle lets the feed's adapter follow it.
        List<com.vallera.podifi.android.sdk.model.HeroImage> fewer = new ArrayList<>(d.app.appCache.getHeroImages());
        fewer.remove(0);
        d.app.appCache.putList("list.heroimages", fewer);
        d.settle();
        assertEquals(fewer.size(), list.getAdapter().getItemCount());
    }

    // J15 with login enforced at start: a cold start stays on Welcome, without the menu, also
    // after coming back; logging in goes on to Home and its menu.
    @Test
    public void enforcedLoginStartsOnWelcomeThenHome() throws Exception {
        AppDriver d = AppDriver.start();
        // Registering and then logging out leaves an account the login form can use later, with
        // nobody logged in.
        register(d);
        d.app.sdk.logoutConsumer(m -> { });
        configure(d, "loginAtStartup", true);
        // A second start opens the launcher activity anew with the login setting already in place.
        d = AppDriver.start();
        d.comeBack();
        shown(d, WelcomeFragment.class);
        // contains compares whole texts, so this passes only when no shown view's text is exactly
        // Home.
        assertFalse(d.texts().toString(), d.texts().contains("Home"));
        d.tap("Log in");
        d.type(R.id.login_page_email_editor, "ann@example.com");
        ((CustomPasswordEditor) d.root().findViewById(R.id.login_page_password_editor)).setText("Secret-pass1");
        // Clicking by id bypasses find, because the login button is matched by its id, not its
        // text.
        d.click(R.id.fragment_login_complete_login_button);
        shown(d, HeroImagesFragment.class);
        assertTrue(d.texts().toString(), d.texts().contains("Home"));
    }

    @Test
    public void welcomeOffersRegisterLoginAndTerms() throws Exception {
        AppDriver d = AppDriver.start();
        d.tap("Account");
        shown(d, WelcomeFragment.class);
        // The pager shows the channel's three welcome pictures, one indicator tab each.
        ViewPager2 pager = d.root().findViewById(R.id.fragment_welcome_viewpager);
        // (Absolute at another port when another build holds the stand-in's image port.)
        assertEquals(List.of("/images/welcome-1.png", "/images/welcome-2.png", "/images/welcome-3.png"),
                List.of(String.join(" ", ((ImagePagerAdapter) pager.getAdapter()).getImages()).replaceAll("http://localhost:\\d+", "").split(" ")));
        // One indicator tab is expected for each of the three welcome pictures.
        TabLayout indicator = d.root().findViewById(R.id.fragment_welcome_viewpager_page_indicator);
        assertTrue(pager.isShown() && indicator.isShown());
        assertEquals(3, indicator.getTabCount());
        d.tap("Create account");
        shown(d, RegisterFragment.class);
        // Back leaves the register screen for Welcome, so Log in can be tapped next.
        d.activity.onBackPressed();
        d.settle();
        d.tap("Log in");
        shown(d, LoginFragment.class);
        d.activity.onBackPressed();
        d.settle();

        // find compares whole texts, so this must be the full text of one shown TextView that
        // holds both links.
        String agree = "By continuing you agree to the Terms and conditions and Privacy policy";
        String[] pages = {"https://www.example.com/terms", "https://www.example.com/privacy"};
        // The loop relies on the order of the spans in the text: span 0 opens the first page and
        // span 1 the second.
        for (int link = 0; link < pages.length; link++) {
            TextView text = d.find(agree);
            ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[link].onClick(text);
            d.settle();
            // The WebView is found by type among the shown views, and its shadow reports the last
            // URL it was asked to load.
            assertEquals(pages[link], shadowOf((WebView) d.findView(v -> v instanceof WebView && v.isShown())).getLastLoadedUrl());
            // Back returns to Welcome, where the agreement text can be found again for the next
            // link.
            d.activity.onBackPressed();
            d.settle();
        }

        // The register screen's link shows the channel's page; with no configured address the bundled one.
        d.tap("Create account");
        d.click(R.id.fragment_register_privacy);
        assertEquals(pages[1], shadowOf((WebView) d.findView(v -> v instanceof WebView && v.isShown())).getLastLoadedUrl());
        d.activity.onBackPressed();
        d.settle();
        // An empty privacyPolicyUrl counts as no address. The user is still on the register
        // screen, so the same link is clicked again and now shows the bundled asset page.
        configure(d, "privacyPolicyUrl", "");
        d.click(R.id.fragment_register_privacy);
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) d.findView(v -> v instanceof WebView && v.isShown())).getLastLoadedUrl());
        // Both bundled pages must open and have a first byte above zero; read returns -1 for an
        // empty file.
        for (String asset : new String[]{"terms_and_conditions.html", "privacy.html"}) {
            try (InputStream in = d.app.getAssets().open(asset)) {
                assertTrue(asset, in.read() > 0);
            }
        }
    }

    @Test
    public void browseListsOffersAndCardsWithAddressAndExpiry() {
        AppDriver d = AppDriver.start();
        d.tap("Offers");
        BrowseFragment browse = shown(d, BrowseFragment.class);
        // Expected names in adapter order. names reads the adapter, so all six cards count even
        // where they are off screen.
        assertEquals(List.of("Half-price wax", "Free vacuum", "10% off your next wash", "Wash club", "Belgian wash trail",
                "Wash points"), names(browse));
        List<String> texts = d.texts();
        // texts holds only the shown views, so the address and the expiry date must both be on
        // screen.
        assertTrue(texts.toString(), texts.contains("Rue de la Loi 10, Brussels, 1000") && texts.contains("31/12/2035"));
        // Each card shows its description under its name.
        assertTrue(texts.toString(), texts.contains("Wax for half the price with any wash."));
        // onScreen scrolls the description into sight and fails unless the whole view is visible.
        d.onScreen(d.find("Wax for half the price with any wash."));
    }

    @Test
    public void tagTileListsOnlyTheTaggedCards() {
        AppDriver d = AppDriver.start();
        // switchToLuxembourg re-creates the activity and points the driver at the new main
        // activity.
        d.switchToLuxembourg();
        // The Luxembourg channel signs in through the identity service with a device account.
        shadowOf(AccountManager.get(d.app)).addAccount(new Account("dana@example.com", "local"));
        // The added device account is picked in the chooser the current activity opened, and the
        // result goes back to it.
        d.pickAccount("dana@example.com");
        // Dana scans a "Wash stamps" code: Home then draws its stamp tile, which has no text on it.
        d.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/app/BARCODE"))
                .setClass(d.app, com.vallera.podifi.android.client.whitelabel.lib.ui.activity.IntentForwardingActivity.class));
        // follow opens the in-app activities the forwarding activity starts, up to five hops, so
        // the scan code can be typed on the screen it reaches.
        d.follow();
        d.type(R.id.fragment_barcode_scanner_code, "LU-KIRCHBERG");
        d.click(R.id.fragment_barcode_scanner_submit);
        d.tap("Home");
        // The stamp tile has no text, so it is found by the hero image key in its tag.
        View stamps = d.tile("lu-home-stamps");
        assertTrue(stamps.getGlobalVisibleRect(new android.graphics.Rect()));
        // Drawing the tile onto a bitmap of its size only checks that it draws without throwing;
        // no pixel is compared.
        stamps.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(stamps.getWidth(), stamps.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        RecyclerView tiles = (RecyclerView) AppDriver.findView(shown(d, HeroImagesFragment.class).getView(), v -> v instanceof RecyclerView);
        // Scrolls position by position until the wash tile is bound, since the RecyclerView holds
        // views only for rows near the screen. The loop gives up after every position has been
        // tried.
        for (int i = 0; d.tile("lu-home-wash") == null && i < tiles.getAdapter().getItemCount(); i++) {
            tiles.scrollToPosition(i);
            d.settle();
        }
        d.tile("lu-home-wash").performClick();
        d.settle();
        // Only the card tagged for that tile is listed.
        assertEquals(List.of("Two washes for one"), names(shown(d, BrowseFragment.class)));
    }

    @Test
    public void cardTapOpensDetailWithNeighboursAndTerms() {
        AppDriver d = AppDriver.start();
        d.tap("Offers");
        d.tap("Half-price wax");
        shown(d, DetailFragment.class);
        ViewPager2 pager = d.root().findViewById(R.id.fragment_detail_pager);
        // Six pages, matching the six cards of the Offers list, with the tapped first card
        // current.
        assertEquals(6, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        assertFalse(d.texts().contains("One wax per visit. Not with other offers."));
        // The more button reveals the card's terms, which were hidden before.
        d.click(R.id.card_resource_more_button);
        assertTrue(d.texts().toString(), d.texts().contains("One wax per visit. Not with other offers."));
        // Another tab, then Back: the detail is back on its card, and stays on it as the server's
        // answers come in.
        d.tap("Sites");
        // Back from the Sites tab returns to the detail screen.
        d.activity.onBackPressed();
        d.settle();
        shown(d, DetailFragment.class);
        d.app.sdk.syncWithServer(null);
        d.settle();
        // The pager is read again from the root after the sync, rather than reusing the reference
        // taken earlier.
        assertEquals(0, ((ViewPager2) d.root().findViewById(R.id.fragment_detail_pager)).getCurrentItem());
    }

    @Test
    public void savingAnOfferPutsItInTheWallet() {
        AppDriver d = AppDriver.start();
        register(d);
        d.tap("Offers");
        // findViewById returns the first match in the view tree, so this is the save button of the
        // top card on the list.
        d.click(R.id.card_resource_content_fab);
        assertEquals(d.app.getString(R.string.EE_OFFER_DETAIL_ISSUE_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("offer-wax-half"), wallet(d));
        // The badge counts the one saved offer.
        assertEquals("1", walletBadge(d).getText().toString());
        assertTrue(walletBadge(d).isShown());
        // Removed again from the Offers list, the card offers saving once more, and saves.
        d.click(R.id.card_resource_content_fab);
        assertEquals(d.app.getString(R.string.EE_OFFER_DETAIL_DELETE_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), wallet(d));
        // After removal, the button's content description offers saving again.
        assertEquals("Save Half-price wax to wallet", d.activity.findViewById(R.id.card_resource_content_fab).getContentDescription());
        d.click(R.id.card_resource_content_fab);
        assertEquals(d.app.getString(R.string.EE_OFFER_DETAIL_ISSUE_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("offer-wax-half"), wallet(d));
        d.tap("Wallet");
        // Opening the Wallet tab hides its badge.
        assertFalse(walletBadge(d).isShown());
    }

    /** The unread counter on the bottom menu's Wallet tab. */
    private static TextView walletBadge(AppDriver d) {
        // Climbs two parents from the Wallet label to the menu item that holds the badge, so it
        // depends on that nesting.
        return ((View) d.find("Wallet").getParent().getParent()).findViewById(R.id.badge_counter);
    }

    @Test
    public void walletListsTheSavedOfferAndRemovesIt() {
        AppDriver d = AppDriver.start();
        register(d);
        // The offer is issued through the SDK and synced before the tab opens, so the wallet
        // already holds it.
        d.app.sdk.issueOffer(null, d.app.appCache.getOffer("offer-wax-half"));
        d.app.sdk.syncWithServer(null);
        d.settle();
        d.tap("Wallet");
        assertTrue(d.texts().toString(), d.texts().contains("Half-price wax"));
        d.click(R.id.card_resource_content_fab);
        assertEquals(d.app.getString(R.string.EE_OFFER_DETAIL_DELETE_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), wallet(d));
    }

    @Test
    public void savingTwiceOrLoggedOutIsRefused() {
        AppDriver d = AppDriver.start();
        d.tap("Offers");
        d.click(R.id.card_resource_content_fab);
        // Saving while logged out brings up a login-required prompt instead of saving.
        assertTrue(d.texts().toString(), d.texts().contains("Login required"));
        d.tap("Cancel");
        d.tap("Wallet");
        shown(d, EmptyWalletFragment.class);
        // The empty wallet's button leads to Welcome.
        d.click(R.id.empty_wallet_navigate_to_welcome_button);
        shown(d, WelcomeFragment.class);

        register(d);
        // The offer is already saved through the SDK, so the save tapped below is a second one.
        d.app.sdk.issueOffer(null, d.app.appCache.getOffer("offer-wax-half"));
        d.settle();
        d.tap("Home");
        d.tap("Offers");
        d.click(R.id.card_resource_content_fab);
        // The duplicate is refused with its own message, and the wallet still holds the offer
        // once.
        assertEquals(d.app.getString(R.string.EE_OFFER_DETAIL_ISSUE_FAILED_ALREADY_EXISTS), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("offer-wax-half"), wallet(d));
    }

    /** Logs out from the account screen, confirming. */
    private static void logOut(AppDriver d) {
        d.tap("Account");
        // The logout entry is found by its string resource; the lower card's right button
        // confirms.
        d.click(d.app.getString(R.string.screens_logout));
        d.click(R.id.notification_card_lower_right_button);
    }

    /** The recent search suggestions kept, once there are as many as expected (a query is saved on a thread of its own). */
    private static int suggestions(AppDriver d, int expected) throws InterruptedException {
        Uri uri = Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/suggestions");
        // count starts at -1, so the loop runs at least once even when 0 is expected. It tries up
        // to 20 times, 100 ms apart after the first (1.9 s at most), and returns the last count
        // seen. A wrong count reaches the caller's assertEquals, not a failure here.
        int count = -1;
        for (int i = 0; i < 20 && count != expected; i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            try (Cursor rows = d.app.getContentResolver().query(uri, null, null, null, null)) {
                count = rows.getCount();
            }
        }
        return count;
    }

    @Test
    public void searchShowsTheMatchesAndKeepsTheQueryUntilLogout() throws Exception {
        AppDriver d = AppDriver.start();
        register(d);
        d.tap("Offers");
        // Each search shows its own matches, over the Offers list and over the last search, and
        // is logged as the browse screen.
        ShadowLog.clear();
        search(d, "wash");
        // listed scrolls to the last card first, so the adapter's names are also checked against
        // what shows.
        assertEquals(List.of("Half-price wax", "10% off your next wash", "Wash club", "Belgian wash trail", "Wash points"), listed(d));
        // Any AppEvents line ending with the browse screen event passes; the log was cleared just
        // before, so earlier screens' events cannot match.
        assertTrue(ShadowLog.getLogsForTag("AppEvents").stream().anyMatch(l -> l.msg.endsWith(" event ee_screen Bundle[{value=browse}]")));
        search(d, "wax");
        assertEquals(List.of("Half-price wax"), listed(d));
        // Both distinct queries are kept as suggestions.
        assertEquals(2, suggestions(d, 2));
        // Offers shows all offers again.
        d.tap("Offers");
        assertEquals(6, listed(d).size());
        logOut(d);
        // Logging out clears the kept suggestions.
        assertEquals(0, suggestions(d, 0));
    }

    /** The names of the shown browse list's cards, once its last card is scrolled into view and shows. */
    private static List<String> listed(AppDriver d) {
        BrowseFragment list = shown(d, BrowseFragment.class);
        RecyclerView cards = (RecyclerView) AppDriver.findView(list.getView(), v -> v instanceof RecyclerView);
        // Scrolling to the last position makes its row bound and shown, so find can reach its name
        // below.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        d.settle();
        List<String> names = names(list);
        assertNotNull(d.texts().toString(), d.find(names.get(names.size() - 1)));
        return names;
    }

    /** The user searches from the app's search box. */
    private static void search(AppDriver d, String query) {
        // The search reaches the current activity as a new ACTION_SEARCH intent carrying the
        // query; no search box is touched.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(d.activity,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        d.settle();
    }

    /**
     * A pull on the screen's list: the indicator shows, then its pull-to-refresh view calls what
     * it calls once the spinner has slid in (an animation Robolectric does not run).
     */
    private static SwipeRefreshLayout pull(Fragment screen) throws Exception {
        SwipeRefreshLayout swipe = screen.getView().findViewById(R.id.swipe_refresh);
        // The pull must be switched on for this screen before it is simulated.
        assertTrue(swipe.isEnabled());
        swipe.setRefreshing(true);
        // mListener is a private field of SwipeRefreshLayout, read by reflection, so this helper
        // depends on that field name; the listener is then called directly on the test thread.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void pullOnHomeAfterLogoutBringsTheTilesBack() throws Exception {
        AppDriver d = AppDriver.start();
        register(d);
        logOut(d);
        d.tap("Home");
        HeroImagesFragment home = shown(d, HeroImagesFragment.class);
        // After logout the cache holds no hero images until the pull brings them back.
        assertEquals(List.of(), d.app.appCache.getHeroImages());
        SwipeRefreshLayout swipe = pull(home);
        d.settle();
        // Once the answer has come, the app has turned the spinner off again.
        assertFalse(swipe.isRefreshing());
        assertEquals(6, d.app.appCache.getHeroImages().size());
        // The home adapter shows one item for each of the six tiles back in the cache.
        assertEquals(6, home.adapter.getItemCount());

        d.tap("Offers");
        BrowseFragment offers = shown(d, BrowseFragment.class);
        swipe = pull(offers);
        d.settle();
        assertFalse(swipe.isRefreshing());
        // A pull on Offers also leaves all six cards listed.
        assertEquals(6, names(offers).size());
    }
}
