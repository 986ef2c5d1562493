/*
 * Turns an item's screen type and resource key into a navigator call. Hero images and menu items,
 * push or redemption resources, and deep-link URIs all end in route. The last two first parse the
 * screen name and, when a cached hero image matches, go through forward so that image's display
 * attributes apply. Once a screen is known, route reports a start and then either navigates or
 * falls through to the single failure report at its end.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.net.Uri;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.HeroImageScreen;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.Offer;
import com.vallera.podifi.android.sdk.model.Site;
import com.vallera.podifi.android.sdk.model.Tag;

import java.util.List;

import app.navigation.NavigatorCallbacks;
import location.LocationProvider;
import model.ScreenResource;

import timber.log.Timber;

/**
 * Opens the screen that a hero image, a menu item, a push, a redemption action or a deep link
 * points at: the screen type says which navigator callback runs, the resource says which item
 * (offer, loyalty scheme, site, tag, URL, code). A resource that asks for a dialog first shows
 * its message and forwards when the action button is pressed.
 */
public final class ScreenResourceForwarder {

    /**
     * Used here only to read the deep-link path string resource.
     */
    public final WhiteLabelMainActivity activity;
    public final NavigatorCallbacks navigator;
    public final LocationProvider locationProvider;
    /**
     * Resolves resource keys into tags, sites, loyalty schemes, offers and hero images; a key
     * missing from the cache counts as not found.
     */
    public final AppCache appCache;

    public ScreenResourceForwarder(WhiteLabelMainActivity activity, NavigatorCallbacks navigator,
                                   LocationProvider locationProvider, AppCache appCache) {
        this.activity = activity;
        this.navigator = navigator;
        this.locationProvider = locationProvider;
        this.appCache = appCache;
    }

    /** Opens what the hero image or menu item points at; false when it cannot be opened. */
    public boolean forward(HeroImage item, DisplayAttributes attributes) {
        if (item == null) {
            // The failure goes to the navigator as well as to the return value, so callers that
            // ignore the boolean still see it.
            navigator.onScreenResourceForwardingFailed();
            return false;
        }
        // Attributes passed by the caller win; null falls back to the ones derived from the item.
        return route(item.getScreen(), item.getResource(), item.getScreenTitle(), item.isPost(), item,
                attributes != null ? attributes : DisplayAttributes.fromHeroImage(item));
    }

    /**
     * A push or redemption resource. With a message that asks for a dialog the message is shown
     * first and the screen opens from its action button; otherwise the screen opens at once.
     */
    public void forwardResource(final ScreenResource resource) {
        if (resource == null) {
            return;
        }
        // A dialog shows only when it has something to show, either message text or rich content;
        // a resource flagged for a dialog with neither opens at once.
        if (resource.isDialogRequired() && (!StringUtils.isEmpty(resource.message) || resource.hasRichContent())) {
            final ScreenResource plain = ScreenResource.copyOf(resource, null, null, false, 0);
            // The action button forwards the copy instead of the original, because forwarding the
            // original would meet this same dialog check again.
            navigator.onScreenResourceForwardingShowDialog(() -> forwardResource(plain), resource);
            return;
        }
        forwardScreenName(resource.screen, resource.resource, resource.title, resource.isPost);
    }

    /**
     * A deep link: http(s)://{deeplink_host}/{deeplink_path}/{screen}/{resource}, or an app
     * indexing link {package}/{screen}/{resource}; the query parameters screen and resource work
     * as well.
     */
    public void forwardUri(Uri uri) {
        if (uri == null) {
            return;
        }
        List<String> segments = uri.getPathSegments();
        int first = 0;
        // The path prefix is skipped only on an exact match; otherwise the first segment is taken
        // as the screen name.
        if (!segments.isEmpty() && segments.get(0).equals(activity.getString(R.string.deeplink_path))) {
            first = 1;
        }
        String screen = segments.size() > first ? segments.get(first) : uri.getQueryParameter("screen");
        String resource = segments.size() > first + 1 ? segments.get(first + 1) : uri.getQueryParameter("resource");
        Timber.d("Forwarding deep link %s to screen %s, resource %s", uri, screen, resource);
        // A deep link carries no title and no post flag.
        forwardScreenName(screen, resource, null, false);
    }

    private void forwardScreenName(String screenName, String resource, String title, boolean post) {
        HeroImageScreen screen = HeroImageUtils.parseScreen(screenName);
        // An unknown or missing screen name fails before any start is reported.
        if (screen == null) {
            navigator.onScreenResourceForwardingFailed();
            return;
        }
        // A known hero image for the same screen and resource keeps its own display attributes.
        HeroImage item = HeroImageUtils.findHeroImage(appCache, screen, resource == null ? "" : resource);
        if (item != null) {
            // Going through forward re-enters route with the item set, so the MENUBAR and HERO
            // cases can use it.
            forward(item, DisplayAttributes.fromHeroImage(item));
        } else {
            // Without a matching hero image there is no item, so a MENUBAR screen reached this way
            // ends in failure.
            route(screen, resource, title, post, null, DisplayAttributes.standard());
        }
    }

    private boolean route(HeroImageScreen screen, String resource, String title, boolean post, HeroImage item,
                          DisplayAttributes attributes) {
        // Guards forward, where a hero image may carry no screen.
        if (screen == null) {
            navigator.onScreenResourceForwardingFailed();
            return false;
        }
        // Reported before the switch, so every failure or navigation below follows a start.
        navigator.onScreenResourceForwardingStarted();
        switch (screen) {
            case HOME:
                navigator.onScreenResourceForwardingToHome();
                return true;
            case WALLET:
                navigator.onScreenResourceForwardingToWallet(attributes);
                return true;
            case BROWSE:
                navigator.onScreenResourceForwardingToBrowse();
                return true;
            case TAG: {
                // An empty key or an unknown tag falls back to the browse screen and still counts
                // as success.
                Tag tag = StringUtils.isEmpty(resource) ? null : appCache.getTag(resource);
                if (tag == null) {
                    navigator.onScreenResourceForwardingToBrowse();
                } else {
                    navigator.onScreenResourceForwardingToBrowseTag(tag);
                }
                return true;
            }
            case INVITE:
                navigator.onScreenResourceForwardingToInvite();
                return true;
            case ACCOUNT:
                navigator.onScreenResourceForwardingToWelcome(true);
                return true;
            case MAP:
                navigator.onScreenResourceForwardingToSiteLocator(attributes);
                return true;
            case WEB:
                // WEB and the social cases below need a non-empty resource; without one they fail
                // instead of opening a page.
                if (StringUtils.isEmpty(resource)) {
                    break;
                }
                navigator.onScreenResourceForwardingToWebView(title, resource, post, attributes);
                return true;
            case FACEBOOK:
                if (StringUtils.isEmpty(resource)) {
                    break;
                }
                navigator.onScreenResourceForwardingToFacebook(title, resource, attributes);
                return true;
            case TWITTER:
                if (StringUtils.isEmpty(resource)) {
                    break;
                }
                navigator.onScreenResourceForwardingToTwitter(title, resource, attributes);
                return true;
            case INSTAGRAM:
                if (StringUtils.isEmpty(resource)) {
                    break;
                }
                navigator.onScreenResourceForwardingToInstagram(title, resource, attributes);
                return true;
            case LOCATION: {
                // LOCATION, LOYALTY, POINT and OFFER fail when the key is empty or missing from
                // the cache.
                Site site = StringUtils.isEmpty(resource) ? null : appCache.getSite(resource);
                if (site == null) {
                    break;
                }
                navigator.onScreenResourceForwardingToSite(DisplayableCard.from(site), attributes);
                return true;
            }
            case LOYALTY:
            case POINT: {
                LoyaltyScheme scheme = StringUtils.isEmpty(resource) ? null : appCache.getLoyaltyScheme(resource, true);
                if (scheme == null) {
                    break;
                }
                navigator.onScreenResourceForwardingToLoyalty(DisplayableCard.from(scheme), attributes);
                return true;
            }
            case OFFER: {
                Offer offer = StringUtils.isEmpty(resource) ? null : appCache.getOffer(resource);
                if (offer == null) {
                    break;
                }
                navigator.onScreenResourceForwardingToOfferView(DisplayableCard.from(offer), attributes);
                return true;
            }
            case PROMOTION:
                // The resource is passed on as is, even when empty or null.
                navigator.onScreenResourceForwardingToPromotion(resource, attributes);
                return true;
            case RECHARGE:
                navigator.onScreenResourceForwardingToCharge();
                return true;
            case BARCODE:
                navigator.switchToBarcodeScannerFragment();
                return true;
            case MEMBERSHIP:
                navigator.showMembershipCard();
                return true;
            case EMAIL_VERIFICATION:
            case VERIFICATION:
                navigator.onScreenResourceForwardingToUserVerification(resource);
                return true;
            case RESET_PASSWORD:
                navigator.onScreenResourceForwardingToSetPassword(resource);
                return true;
            case BARTAB:
            case PAYATTABLE:
                // Paying at the table needs a signed-in consumer; the pay page is a web page.
                if (navigator.onScreenResourceForwardingToFlypayIfLoggedIn() && !StringUtils.isEmpty(resource)) {
                    navigator.onScreenResourceForwardingToWebView(title, resource, true, attributes);
                }
                return true;
            case MENUBAR:
                // An item exists only when routing came through forward.
                if (item != null) {
                    navigator.onScreenResourceForwardingAsMenuClick(item);
                    return true;
                }
                break;
            case HERO: {
                HeroImage hero = StringUtils.isEmpty(resource) ? null : HeroImageUtils.findHeroImageByKey(appCache, resource);
                // The check against item stops a hero image that points to itself from forwarding
                // to itself over and over.
                if (hero != null && hero != item) {
                    return forward(hero, DisplayAttributes.fromHeroImage(hero));
                }
                break;
            }
            default:
                break;
        }
        // Every case that breaks out of the switch reports failure here, after the start was
        // already reported.
        navigator.onScreenResourceForwardingFailed();
        return false;
    }
}
