package com.vallera.podifi.android.client.whitelabel.lib.utils;

import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.Offer;
import com.vallera.podifi.android.sdk.model.Site;

/**
 * A content item the app shows (an offer, a loyalty scheme or a site), as analytics and the
 * save-to-wallet button see it. A resource read back from screen arguments may hold only its kind
 * and key; it is then not complete and the cached item is looked up by {@link #matches}.
 */
public class DisplayableResource {
    public static final int KIND_OFFER = 1;
    public static final int KIND_SCHEME = 2;
    public static final int KIND_SITE = 3;

    /** The offer, scheme or site; null when only kind and key are known. */
    public final Object item;
    protected final int kind;
    protected final String key;

    protected DisplayableResource(Object item) {
        this.item = item;
        this.kind = kindOf(item);
        this.key = keyOf(item);
    }

    /** A resource known only by its kind and key. */
    public DisplayableResource(int kind, String key) {
        this.item = null;
        this.kind = kind;
        this.key = key;
    }

    static int kindOf(Object item) {
        if (item instanceof Offer) {
            return KIND_OFFER;
        } else if (item instanceof LoyaltyScheme) {
            return KIND_SCHEME;
        } else if (item instanceof Site) {
            return KIND_SITE;
        }
        return 0;
    }

    static String keyOf(Object item) {
        if (item instanceof Offer) {
            return ((Offer) item).getOfferKey();
        } else if (item instanceof LoyaltyScheme) {
            return ((LoyaltyScheme) item).getLoyaltySchemeKey();
        } else if (item instanceof Site) {
            return ((Site) item).getSiteKey();
        }
        return null;
    }

    public int getKind() {
        return kind;
    }

    public String getKey() {
        return key;
    }

    public String getItemId() {
        return key;
    }

    public Object getModel() {
        return item;
    }

    public boolean isComplete() {
        return item != null;
    }

    public boolean isOffer() {
        return kind == KIND_OFFER;
    }

    public boolean isLoyaltyScheme() {
        return kind == KIND_SCHEME;
    }

    public boolean isScheme() {
        return kind == KIND_SCHEME;
    }

    public boolean isSite() {
        return kind == KIND_SITE;
    }

    public String getName() {
        if (item instanceof Offer) {
            return ((Offer) item).getName();
        } else if (item instanceof LoyaltyScheme) {
            return ((LoyaltyScheme) item).getName();
        } else if (item instanceof Site) {
            return ((Site) item).getName();
        }
        return null;
    }

    /** The transaction id of an issued offer, its coupon. */
    public String getCoupon() {
        return item instanceof Offer ? ((Offer) item).getTransactionId() : null;
    }

    /** The consumer holds it: an offer with a transaction, or a scheme with a balance. */
    public boolean isOptedIn() {
        if (item instanceof Offer) {
            return ((Offer) item).getTransactionId() != null;
        }
        return hasLoyaltyPoints();
    }

    /** Items that are neither an offer nor a scheme have no save or delete action. */
    public boolean isActionHidden() {
        return !isOffer() && !isLoyaltyScheme();
    }

    /** True for a scheme the consumer holds points (or stamps) on. */
    public boolean hasLoyaltyPoints() {
        return item instanceof LoyaltyScheme && ((LoyaltyScheme) item).getLoyaltyPoints() != null;
    }

    /** Same kind and same key. */
    public boolean matches(DisplayableResource other) {
        return other != null && other.kind == kind && key != null && key.equals(other.key);
    }
}
