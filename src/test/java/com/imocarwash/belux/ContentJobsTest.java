package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.screens.BrowseFragment;
import app.screens.DetailFragment;
import app.screens.FeedFragment;
import app.screens.HeroImagesFragment;
import app.screens.LoginFragment;
import app.screens.RegisterFragment;
import app.screens.SiteLocatorFragment;
import app.screens.WelcomeFragment;
import app.ui.content.FullSpanHeroImageAdapter;
import app.ui.content.FullSpanHeroImageAdapter2;
import app.ui.content.HalfSpanHeroImageAdapter;
import app.ui.content.HalfSpanHeroImageAdapter2;
import app.ui.content.ModuloHeroImageAdapter;

import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;
import com.vallera.podifi.android.sdk.message.SearchResultMessage;
import com.vallera.podifi.android.sdk.model.Configuration;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResourceTypes;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Content jobs J13-J18: home tiles, feed, welcome, browse, detail, save to the wallet. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /** The shown fragment of this type, or a failure naming what is shown. */
    private static <T> T shown(AppDriver d, Class<T> type) {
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
        d.app.sdk.updateConsumer(null, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret-pass1").build());
        d.settle();
    }

    /** The server hands the app a configuration with one setting changed. */
    private static void configure(AppDriver d, String key, Object value) throws Exception {
        try (InputStream in = ContentJobsTest.class.getResourceAsStream("/podifi-channel.json")) {
            JSONObject conf = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("channels").getJSONObject("local").getJSONObject("configuration");
            d.app.appCache.setConfiguration(new Configuration(conf.put(key, value)));
        }
        d.settle();
    }

    /** The keys of what the server stand-in holds in the logged-in consumer's wallet. */
    private static List<String> wallet(AppDriver d) {
        List<String> keys = new ArrayList<>();
        d.app.sdk.search(m -> {
            for (Object item : ((SearchResultMessage) m).getResult().getWallet()) {
                keys.add(DisplayableCard.from(item).getKey());
            }
        }, new Search.Builder().addType(SearchResourceTypes.walletType()).build());
        d.settle();
        return keys;
    }

    private static View withTag(View view, String heroKey) {
        if (view.getTag() instanceof HeroImage && heroKey.equals(((HeroImage) view.getTag()).getHeroImageKey())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withTag(((ViewGroup) view).getChildAt(i), heroKey);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> names(BrowseFragment list) {
        List<String> names = new ArrayList<>();
        for (DisplayableCard card : list.adapter.getItems()) {
            names.add(card.getName());
        }
        return names;
    }

    @Test
    public void homeShowsTilesWithCarouselAndATileOpensItsTarget() {
        AppDriver d = AppDriver.start();
        HeroImagesFragment home = shown(d, HeroImagesFragment.class);
        assertTrue(home.adapter.currentStyle instanceof HalfSpanHeroImageAdapter2);
        ViewPager2 carousel = d.root().findViewById(R.id.image_carousel_viewpager);
        assertEquals(1, carousel.getAdapter().getItemCount());
        assertNotNull(home.adapter.currentStyle.sizeHelper);

        withTag(d.root(), "home-map").performClick();
        d.settle();
        shown(d, SiteLocatorFragment.class);
    }

    @Test
    public void heroStyleSettingPicksTheLayout() throws Exception {
        AppDriver d = AppDriver.start();
        HeroImagesFragment home = shown(d, HeroImagesFragment.class);
        Object[][] styles = {{"1plus2", ModuloHeroImageAdapter.class}, {"1fullsize", HalfSpanHeroImageAdapter.class},
                {"1fullsizesquare", FullSpanHeroImageAdapter.class}, {"list", FullSpanHeroImageAdapter2.class},
                {"grid", HalfSpanHeroImageAdapter2.class}, {"unknown", FullSpanHeroImageAdapter2.class}};
        for (Object[] style : styles) {
            configure(d, "heroStyle", style[0]);
            assertEquals(style[0].toString(), style[1], home.adapter.currentStyle.getClass());
        }
    }

    @Test
    public void feedSettingShowsTheFeedOfTiles() throws Exception {
        AppDriver d = AppDriver.start();
        configure(d, "feedEnabled", true);
        d.tap("Offers");
        d.tap("Home");
        FeedFragment feed = shown(d, FeedFragment.class);
        RecyclerView list = findRecycler(feed.getView());
        assertEquals(d.app.appCache.heroImages().size(), list.getAdapter().getItemCount());
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void welcomeOffersRegisterLoginAndTerms() {
        AppDriver d = AppDriver.start();
        d.tap("Account");
        shown(d, WelcomeFragment.class);
        d.tap("Create account");
        shown(d, RegisterFragment.class);
        d.activity.onBackPressed();
        d.settle();
        d.tap("Log in");
        shown(d, LoginFragment.class);
        d.activity.onBackPressed();
        d.settle();

        TextView agree = d.find("By continuing you agree to the Terms and conditions");
        ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[0].onClick(agree);
        d.settle();
        WebView page = (WebView) findWebView(d.root());
        assertEquals("https://www.example.com/terms", shadowOf(page).getLastLoadedUrl());
    }

    private static View findWebView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void browseListsOffersAndCardsWithAddressAndExpiry() {
        AppDriver d = AppDriver.start();
        d.tap("Offers");
        BrowseFragment browse = shown(d, BrowseFragment.class);
        assertEquals(List.of("Half-price wax", "Free vacuum", "10% off your next wash", "Wash club", "Belgian wash trail",
                "Wash points"), names(browse));
        List<String> texts = d.texts();
        assertTrue(texts.toString(), texts.contains("Rue de la Loi 10, Brussels, 1000") && texts.contains("31/12/2035"));
    }

    @Test
    public void cardTapOpensDetailWithNeighboursAndTerms() {
        AppDriver d = AppDriver.start();
        d.tap("Offers");
        d.tap("Half-price wax");
        shown(d, DetailFragment.class);
        ViewPager2 pager = d.root().findViewById(R.id.fragment_detail_pager);
        assertEquals(6, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        assertFalse(d.texts().contains("One wax per visit. Not with other offers."));
        d.click(R.id.card_resource_more_button);
        assertTrue(d.texts().toString(), d.texts().contains("One wax per visit. Not with other offers."));
    }

    @Test
    public void savingAnOfferPutsItInTheWallet() {
        AppDriver d = AppDriver.start();
        register(d);
        d.tap("Offers");
        d.click(R.id.card_resource_content_fab);
        assertEquals(d.app.getString(R.string.EE_OFFER_DETAIL_ISSUE_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("offer-wax-half"), wallet(d));
        assertTrue(d.texts().contains("1"));
    }

    @Test
    public void walletListsTheSavedOfferAndRemovesIt() {
        AppDriver d = AppDriver.start();
        register(d);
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
        assertTrue(d.texts().toString(), d.texts().contains("Login required"));
        d.tap("Cancel");

        register(d);
        d.app.sdk.issueOffer(null, d.app.appCache.getOffer("offer-wax-half"));
        d.settle();
        d.tap("Home");
        d.tap("Offers");
        d.click(R.id.card_resource_content_fab);
        assertEquals(d.app.getString(R.string.EE_OFFER_DETAIL_ISSUE_FAILED_ALREADY_EXISTS), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("offer-wax-half"), wallet(d));
    }
}
