package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.location.Location;

import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.Offer;
import com.vallera.podifi.android.sdk.model.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A card of the lists and detail screens: an offer, a loyalty scheme or a site, with the site it
 * is shown for. An offer or scheme the consumer holds (issued or opted in) is in the wallet.
 */
public class DisplayableCard extends DisplayableResource {
    private final Site displaySite;

    protected DisplayableCard(Object item, Site displaySite) {
        super(item);
        this.displaySite = displaySite;
    }

    /** The card of an item; a card gives a copy of itself. */
    public static DisplayableCard from(Object item) {
        if (item instanceof DisplayableCard) {
            DisplayableCard card = (DisplayableCard) item;
            return new DisplayableCard(card.item, card.displaySite);
        }
        return new DisplayableCard(item, null);
    }

    public static DisplayableCard fromSite(Site site) {
        return new DisplayableCard(site, site);
    }

    /** A copy of the card shown for another site. */
    public static DisplayableCard withDisplaySite(DisplayableCard card, Site site) {
        return new DisplayableCard(card.item, site);
    }

    public Object getItem() {
        return item;
    }

    public Object getResource() {
        return item;
    }

    public Object getContent() {
        return item;
    }

    public Object getValue() {
        return item;
    }

    public String key() {
        return key;
    }

    public String resourceKey() {
        return key;
    }

    public String getResourceKey() {
        return key;
    }

    public String getId() {
        return key;
    }

    public boolean isLoyalty() {
        return isLoyaltyScheme();
    }

    /** A card standing for items not yet loaded. */
    public boolean isPlaceholder() {
        return item == null;
    }

    public LoyaltyScheme getLoyaltyScheme() {
        return item instanceof LoyaltyScheme ? (LoyaltyScheme) item : null;
    }

    /** An offer with a transaction, or a scheme with a balance: the consumer holds it. */
    public boolean isIssued() {
        return isOptedIn();
    }

    public boolean isInWallet() {
        return isIssued();
    }

    public boolean isSaved() {
        return isIssued();
    }

    public boolean matches(DisplayableCard other) {
        return super.matches(other);
    }

    public Site getDisplaySite() {
        return displaySite;
    }

    /** The site the card is shown for: itself for a site, else the chosen or the scheme's site. */
    public Site getSite() {
        if (item instanceof Site) {
            return (Site) item;
        }
        if (displaySite != null) {
            return displaySite;
        }
        return item instanceof LoyaltyScheme ? ((LoyaltyScheme) item).getSite() : null;
    }

    public Site linkedSite() {
        return getSite();
    }

    public String getSiteName() {
        Site site = getSite();
        return site == null ? null : site.getName();
    }

    public Location getLocation() {
        Site site = getSite();
        return site == null ? null : site.getLocation();
    }

    /** The card's picture. */
    public String getImage() {
        if (item instanceof Offer) {
            return ((Offer) item).getImageUri();
        } else if (item instanceof LoyaltyScheme) {
            return ((LoyaltyScheme) item).getCardImageUrl();
        } else if (item instanceof Site) {
            return ((Site) item).getImageUrl();
        }
        return null;
    }

    public String getImagery() {
        return getImage();
    }

    public String getBackdropUrl() {
        return getImage();
    }

    /** The code shown as a barcode: the offer's or the scheme balance's transaction id. */
    public String getBarcode() {
        if (item instanceof Offer) {
            return ((Offer) item).getTransactionId();
        }
        if (hasLoyaltyPoints()) {
            return ((LoyaltyScheme) item).getLoyaltyPoints().getTransactionId();
        }
        return null;
    }

    private List<Site> nearbySiteList(int count, List<Site> sites, final Location location) {
        List<Site> candidates = new ArrayList<>();
        Site own = getSite();
        // A scheme shown for no chosen site takes all its participating sites, not only its first.
        List<Location> scheme = item instanceof LoyaltyScheme && displaySite == null ? ((LoyaltyScheme) item).getLocations() : null;
        if (sites != null) {
            for (Site site : sites) {
                if (site != null && !site.isHidden() && (scheme != null && own != null ? takesPart(scheme, site)
                        : own == null || own.getSiteKey() == null || own.getSiteKey().equals(site.getSiteKey()))) {
                    candidates.add(site);
                }
            }
        }
        if (location != null) {
            Collections.sort(candidates, (a, b) -> Float.compare(distance(location, a), distance(location, b)));
        }
        return candidates.size() > count ? new ArrayList<>(candidates.subList(0, Math.max(count, 0))) : candidates;
    }

    /**
     * Up to count of the given sites nearest to the location, as site cards: the sites the card
     * belongs to (its own site when it has one, else all). Without a location the list order is
     * kept.
     */
    public List<DisplayableCard> getNearbySites(int count, List<Site> sites, Location location) {
        List<DisplayableCard> result = new ArrayList<>();
        for (Site site : nearbySiteList(count, sites, location)) {
            result.add(fromSite(site));
        }
        return result;
    }

    private static boolean takesPart(List<Location> locations, Site site) {
        for (Location at : locations) {
            if (site.getLocation() != null && at.distanceTo(site.getLocation()) == 0) {
                return true;
            }
        }
        return false;
    }

    private static float distance(Location from, Site site) {
        Location to = site.getLocation();
        return to == null ? Float.MAX_VALUE : from.distanceTo(to);
    }

    @Override
    public String toString() {
        return "DisplayableCard{kind=" + kind + ", key=" + key + ", name=" + getName() + "}";
    }
}
