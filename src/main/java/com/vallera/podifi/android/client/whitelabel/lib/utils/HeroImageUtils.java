/*
 * Finds hero images and bottom-menu items in an AppCache by screen and resource or by key, loads a
 * hero image's content into a WebView, and sets accessibility descriptions on menu buttons.
 * Loading starts in loadHeroImage, which registers a HeroImagePayloadCallback in the static
 * pendingCallbacks list and asks the sdk for the payload. The callback gzips and Base64-encodes
 * the payload, then either POSTs it to the image URL or appends it as a "data" query parameter,
 * and removes itself from the list. loadUrlWithPost turns a URL's query string into a POST body,
 * or passes URLs holding a wallet placeholder to a wallet search. Every lookup returns the first
 * match in cache order, and the key helpers return "" where the finders return null.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.message.GetHeroImagePayloadMessage;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.HeroImageScreen;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.Offer;
import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResourceTypes;
import com.vallera.podifi.android.sdk.model.Site;
import com.vallera.podifi.android.sdk.model.Tag;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import timber.log.Timber;

public final class HeroImageUtils {

    /**
     * Scans the cache's hero images in order and returns the first that matches the screen and
     * resource, or null.
     */
    public static HeroImage findHeroImage(final AppCache appCache, final HeroImageScreen screen, final String resource) {
        HeroImage result = null;
        for (HeroImage image : appCache.getHeroImages()) {
            if (matches(image, screen, resource)) {
                result = image;
                break;
            }
        }
        return result;
    }

    private static boolean matches(final HeroImage image, final HeroImageScreen screen, final String resource) {
        // The screen must be non-null and the same enum constant. The resources must then either
        // be equal, or both count as empty under StringUtils.isEmpty. For example, "abc" matches
        // "abc", but "abc" never matches an image whose resource is empty.
        return screen != null && screen == image.getScreen()
                && (resource != null && resource.equals(image.getResource()) || StringUtils.isEmpty(resource) && StringUtils.isEmpty(image.getResource()));
    }


    public static HeroImage findHeroImageByKey(final AppCache appCache, final String heroImageKey) {
        HeroImage result = null;
        for (HeroImage image : appCache.getHeroImages()) {
            // heroImageKey must not be null, because equals is called on it.
            if (heroImageKey.equals(image.getHeroImageKey())) {
                result = image;
                break;
            }
        }
        return result;
    }

    public static void loadHeroImage(final WhiteLabelApplication app, final WebView webView, final HeroImage heroImage) {
        if (app == null) {
            Timber.w("Cannot load tile as app parameter is null");
            return;
        }

        // The client version from user prefs is sent along with the payload request.
        int clientVersion = app.userPrefs.getClientVersion();
        Timber.i("Web view start post: %s", System.currentTimeMillis());
        HeroImagePayloadCallback callback = new HeroImagePayloadCallback(webView, heroImage);
        // The static list keeps the callback reachable while the request is outstanding, until
        // onPayloadReceived removes it.
        pendingCallbacks.add(callback);
        app.sdk.getHeroImagePayload(callback, heroImage, clientVersion);
    }

    public static void loadUrlWithPost(WebView webView, String imageUrl, boolean isPost) {
        if (webView == null || imageUrl == null) {
            Timber.w("Cannot handle url load as there is no webview or no url");
            return;
        }
        Timber.i("Using url: %s use post: %s", imageUrl, isPost);
        // A URL with the literal "${wallet}" placeholder is not loaded here. A wallet-type search
        // runs instead, and WalletSearchCallback gets the URL, the WebView and the POST flag.
        if (imageUrl.contains("${wallet}")) {
            Timber.i("URL has %s", "${wallet}");
            // Requires the application object to be a WhiteLabelApplication, otherwise the cast
            // throws.
            final WhiteLabelApplication app = (WhiteLabelApplication) webView.getContext().getApplicationContext();
            // is wallet stuff to insert, run a search
            Search search = new Search.Builder()
                    .addType(SearchResourceTypes.walletType())
                    .build();
            Timber.i("Executing search for wallet");
            app.sdk.search(new WalletSearchCallback(imageUrl, webView, isPost), search);
            return;
        }
        try {
            if (isPost) {
                // encode parameters for post
                Uri uri = Uri.parse(imageUrl);
                StringBuilder out = new StringBuilder();
                Set<String> names = uri.getQueryParameterNames();
                for (String name : names) {
                    if (out.length() > 0) {
                        out.append("&");
                    }
                    List<String> values = uri.getQueryParameters(name);
                    if (values.isEmpty()) {
                        // A name with no values is written unencoded with an empty value.
                        out.append(name).append("=");
                    } else {
                        for (int c = 0; c < values.size(); c++) {
                            if (c > 0) {
                                out.append("&");
                            }
                            out.append(urlEncode(name)).append("=").append(urlEncode(values.get(c)));
                        }
                    }
                }

                URI clean = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment());
                String body = out.toString();
                String url = clean.toString();
                Timber.i("Posting Using url: %s handling as POST with body: %s", url, body);
                webView.postUrl(url, body.getBytes());
            } else {
                Timber.i("GET fallback now, Using url: %s", imageUrl);
                webView.loadUrl(imageUrl);
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to handle load url");
            webView.loadUrl(imageUrl);
        }
    }

    /**
     * URL encode the string, with spaces as %20
     */
    public static String urlEncode(String str) {
        String result = str;
        try {
            // URLEncoder uses form encoding, where a space becomes "+". A literal "+" is already
            // "%2B" by this point, so the replace only touches spaces: "a b+c" gives "a%20b%2Bc".
            // On any exception, including null input, the input is returned unencoded.
            result = URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            Timber.e(e, "failed to URL encode value");
        }
        return result;
    }

    /**
     * Shared static list of in-flight payload callbacks. Entries are added by loadHeroImage and
     * removed by the callback itself.
     */
    public static ArrayList<ApiCallback> pendingCallbacks = new ArrayList<ApiCallback>();


    public static final class HeroImagePayloadCallback implements ApiCallback {

        public final WebView webView;
        public final HeroImage heroImage;

        public HeroImagePayloadCallback(WebView webView, HeroImage heroImage) {
            this.webView = webView;
            this.heroImage = heroImage;
        }

        @Override
        public final void onPayloadReceived(Object payload) {
            // Assumes the sdk delivers a GetHeroImagePayloadMessage; any other type throws on this
            // cast.
            final GetHeroImagePayloadMessage msg = (GetHeroImagePayloadMessage) payload;
            Timber.i("Web view end post: %s", System.currentTimeMillis());
            // Non-success messages load nothing, but still reach the removal at the end.
            if (msg.getType() == GetHeroImagePayloadMessage.Type.SUCCESS) {
                byte[] payloadBytes = msg.getPayload();
                // gzip the payload before Base64 encoding it
                byte[] compressed = new byte[0];
                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(payloadBytes.length);
                    OutputStream gzipStream = new GZIPOutputStream(byteStream);
                    gzipStream.write(payloadBytes);
                    // The gzip trailer is only written on close, so the stream must be closed
                    // before toByteArray reads the bytes.
                    gzipStream.close();
                    compressed = byteStream.toByteArray();
                    byteStream.close();
                } catch (IOException e) {
                    Timber.e(e, "gzip compression failed");
                }
                Timber.i("Got payload: %s", new String(payloadBytes));
                // With DEFAULT flags, Android's Base64 wraps lines and uses "+" and "/".
                final byte[] base64EncodedBytes = Base64.encode(compressed, Base64.DEFAULT);
                if (webView != null && heroImage != null && base64EncodedBytes != null) {
                    String imageUrl = heroImage.getImageUrl();
                    if (heroImage.isPost()) {
                        Timber.i("Using url: %s handling as POST", imageUrl);
                        // For POST, the body is the raw Base64 bytes rather than a form field.
                        webView.postUrl(imageUrl, base64EncodedBytes);
                    } else {
                        // Uri.Builder percent-encodes the Base64 text, including its line breaks,
                        // "+" and "/".
                        Uri uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("data", new String(base64EncodedBytes)).build();
                        Timber.i("Using url: %s handling as GET", uri.toString());
                        webView.loadUrl(uri.toString());
                    }
                } else {
                    Timber.w("Could not execute: webView: %s hero: %w, payload: %s", webView, heroImage,
                            base64EncodedBytes);
                }
            }
            // Runs for every message type and for the failure branch, so each callback leaves the
            // list once it is answered.
            pendingCallbacks.remove(this);
        }
    }

    /** The bottom menu's item for this screen and resource (matched as in findHeroImage), or null. */
    public static HeroImage findForScreen(final AppCache appCache, final HeroImageScreen screen, final String resource) {
        // Same matching as findHeroImage, but over the cache's menu items.
        for (HeroImage image : appCache.menuItems()) {
            if (matches(image, screen, resource)) {
                return image;
            }
        }
        return null;
    }

    /** The bottom menu's item with this key, or null. */
    public static HeroImage findMenuBarItem(final AppCache appCache, final String heroImageKey) {
        for (HeroImage image : appCache.menuItems()) {
            // A null key simply matches nothing here, unlike findHeroImageByKey.
            if (image.getHeroImageKey() != null && image.getHeroImageKey().equals(heroImageKey)) {
                return image;
            }
        }
        return null;
    }

    /** The key of the bottom menu's item for this screen, "" when none. */
    public static String menuKey(final HeroImageScreen screen, final WhiteLabelApplication app) {
        // The "" resource means only items with an empty resource can match.
        return menuKeyFor(screen, "", app);
    }

    /** The key of the bottom menu's item for this screen and resource, "" when none. */
    public static String menuKeyFor(final HeroImageScreen screen, final String resource, final WhiteLabelApplication app) {
        HeroImage item = findForScreen(app.appCache, screen, resource);
        return item != null ? item.getHeroImageKey() : "";
    }

    @Keep
    public static class WalletItem {
        public String name;
        public String barcode;
        public String image;

        public WalletItem(DisplayableCard card) {
            this.name = card.getName();
            this.barcode = card.getBarcode();
            this.image = card.getImage();
        }
    }

    /**
     * Returns a new list of the items whose order is below zero, in input order; the input is left
     * unchanged. For orders [2, -1, 0, -3] it returns the items with -1 and -3.
     */
    public static List<HeroImage> filterNegativeOrder(final List<HeroImage> heroImages) {
        List<HeroImage> negatives = new ArrayList<>();
        for (HeroImage i : heroImages) {
            if (i.getOrder() < 0) {
                negatives.add(i);
            }
        }
        return negatives;
    }

    public static boolean hasNegativeOrder(List<HeroImage> heroImages) {
        // Builds the full filtered list only to test whether it is empty.
        return !filterNegativeOrder(heroImages).isEmpty();
    }

    public static String getDefaultHeroImageKey(final HeroImageScreen screen, final WhiteLabelApplication app) {
       // Uses "" as the resource, so only hero images with an empty resource match.
       return getHeroImageKeyFor(screen, "", app);
    }


    public static String getHeroImageKeyFor(final HeroImageScreen screen, final String resource, final WhiteLabelApplication app) {
        HeroImage heroImage = findHeroImage(app.appCache, screen, resource);
        // Falls back to "" when no hero image matches.
        String key =  heroImage!= null ? heroImage.getHeroImageKey() : "";
        return key;
    }

    public static HeroImageScreen parseScreen(String screenName) {
        HeroImageScreen screen = null;
        if (screenName != null) {
            try {
                // Upper-casing with Locale.ENGLISH maps "home" to HOME whatever the device locale.
                // An unknown name makes valueOf throw; the error is logged and null is returned,
                // as it is for null input.
                screen = HeroImageScreen.valueOf(screenName.toUpperCase(Locale.ENGLISH));
            } catch (Exception e) {
                Timber.e(e, "No such screen value: %s", screenName);
            }
        }
        return screen;
    }

    public static void applyContentDescription(HeroImage heroImage, View button, AppCache appCache) {
        if (heroImage == null || button == null || button.getContext() == null || appCache == null) {
            return;
        }
        Context context = button.getContext();
        String target = null;
        try {
            HeroImageScreen heroImageScreen = heroImage.getScreen();
            // A null screen makes the switch throw; the catch below logs it and leaves the
            // description unset.
            switch (heroImageScreen) {
                case HOME:
                    target = StringUtils.getString(context, R.string.EE_MENU_HOME);
                    break;

                case BROWSE:
                    target = StringUtils.getString(context, R.string.EE_MENU_BROWSE);
                    break;

                case TAG:
                    // Gives the browse label, a space and the tag name. Nothing is set when the
                    // resource is empty or the tag is not cached.
                    if (StringUtils.isEmpty(heroImage.getResource()) == false) {
                        Tag tag = appCache.getTag(heroImage.getResource());
                        if (tag != null) {
                            target = StringUtils.getString(context, R.string.EE_MENU_BROWSE);
                            target += " " + tag.getName();
                        }
                    }
                    break;

                // Uses the bare site name; no label is added.
                case LOCATION:
                    if (StringUtils.isEmpty(heroImage.getResource()) == false) {
                        Site site = appCache.getSite(heroImage.getResource());
                        if (site != null && StringUtils.isEmpty(site.getName()) == false) {
                            String name = site.getName();
                            target = name;
                        }
                    }
                    break;

                case FACEBOOK:
                    target = StringUtils.getString(context, R.string.EE_SCREEN_TITLE_FACEBOOK);
                    break;

                case TWITTER:
                    target = StringUtils.getString(context, R.string.EE_SCREEN_TITLE_TWITTER);
                    break;

                case OFFER:
                    // This variable is scoped to the whole switch and is reused by the LOYALTY
                    // case.
                    String name = null;
                    if (StringUtils.isEmpty(heroImage.getResource()) == false) {
                        Offer offer = appCache.getOffer(heroImage.getResource());
                        if (offer != null && StringUtils.isEmpty(offer.getName()) == false) {
                            name = offer.getName();
                        }
                    }
                    // Falls back to the generic offer title when the offer or its name is missing.
                    target = name != null ? name : StringUtils.getString(context, R.string.EE_OFFER_DETAIL_TITLE);
                    break;

                case LOYALTY:
                    // Reset because OFFER's value would otherwise be in scope here.
                    name = null;
                    if (StringUtils.isEmpty(heroImage.getResource()) == false) {
                        LoyaltyScheme ls = appCache.getLoyaltyScheme(heroImage.getResource(), true);
                        if (ls != null && StringUtils.isEmpty(ls.getName()) == false) {
                            name = ls.getName();
                        }
                    }
                    target = name != null ? name : StringUtils.getString(context, R.string.EE_LOYALTY_DETAIL_TITLE);
                    break;

                case MAP:
                    target = StringUtils.getString(context, R.string.EE_MENU_MAP);
                    break;

                case WALLET:
                    target = StringUtils.getString(context, R.string.EE_MENU_WALLET);
                    break;

                case WEB:
                    target = StringUtils.getString(context, R.string.EE_SCREEN_TITLE_WEB);
                    if (StringUtils.isEmpty(heroImage.getScreenTitle()) == false) {
                        // The label and the screen title are joined by a comma with no space.
                        target += "," + heroImage.getScreenTitle();
                    }
                    break;

                case ACCOUNT:
                    target = StringUtils.getString(context, R.string.EE_MENU_ACCOUNT);;
                    break;

                case BARTAB:
                    target = StringUtils.getString(context, R.string.EE_AH_NAVIGATE_TO_BAR_TABS);;
                    break;

                case PAYATTABLE:
                    target = StringUtils.getString(context, R.string.EE_AH_NAVIGATE_TO_PAY_AT_TABLE);;
                    break;

                case RECHARGE:
                    target = StringUtils.getString(context, R.string.EE_POWERMAT_CHARGE);
                    break;

                case MEMBERSHIP:
                    target = StringUtils.getString(context, R.string.EE_REGISTER_MEMBERSHIP_NUMBER);
                    break;

                case PROMOTION:
                    target = StringUtils.getString(context, R.string.EE_PROMOTION_CODE_TITLE);
                    break;

                // The remaining screens leave target null, so no description is set for them.
                default:
                    break;

            }
        } catch (Exception e) {
            Timber.e("Exception when processsing content description for hero image: %s", e.getMessage());
        }
        // When nothing resolved, any existing content description on the button is kept.
        if (target != null) {
            button.setContentDescription(target);
        }
    }
}
