/*
 * Formats the distance between Locations as a two-decimal string and picks the matching unit
 * label, sorts display cards by distance from the current location, and formats a Location for
 * logs. getDistanceFor reads the app's last location and the metric flag resource and passes them
 * to getDistanceString. getDistanceUnit reads that same boolean, so number and unit agree.
 * sortByLocation sorts the list in place with LocationComparator, which orders cards by distance
 * and breaks ties by publication date.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.location.Location;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.Offer;


import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public final class LocationUtils {

    public static String getDistanceString(final Location pCurrentLocation, final Location pTarget,
            boolean pgetTargetMetric) {
        String locationFormatted = null;
        if (pTarget != null) {
            double dist = 0.0;
            if (pCurrentLocation != null) {
                final double fnlmiletokm = 0.001;
                final double fnlkmtomiles = 0.00062137;
                // distanceTo returns metres, and 0.001 turns them into kilometres; 1500 m gives
                // 1.5.
                dist = fnlmiletokm * pCurrentLocation.distanceTo(pTarget);
                if (pgetTargetMetric == false) {
                    // When not metric, the distance is recomputed with a metres-to-miles factor;
                    // 1500 m gives about 0.932.
                    dist = fnlkmtomiles * pCurrentLocation.distanceTo(pTarget);
                }
            }
            // The threshold is in whichever unit was chosen. Anything at or below it gives "0.00",
            // and so does a missing current location, because dist stays 0.0. For example, 10 m is
            // 0.010 km and gives "0.00", while 13 m is 0.013 km and gives "0.01".
            if (dist > 0.012) {
                DecimalFormat twoDForm = new DecimalFormat();
                twoDForm.setMaximumFractionDigits(2);
                twoDForm.setMinimumFractionDigits(0);
                twoDForm.setGroupingUsed(false);
                // Locale.ENGLISH forces a "." separator and exactly two decimals, so 1.5 becomes
                // "1.50".
                locationFormatted = String.format(Locale.ENGLISH, "%.2f", dist);
            } else {
                locationFormatted = "0.00"; // TODO: Is this 0.00 the best way of saying no?
            }
        } else {
            // A null target returns null rather than "0.00".
            Timber.i("Cannot find distance to location as loc is null!");
        }
        return locationFormatted;
    }

    public static String getDistanceUnit(Context context) {
        boolean targetMetric = context.getResources().getBoolean(R.bool.system_of_measurement_metric);
        String unit = targetMetric ? StringUtils.getString(context, R.string.EE_UNIT_KILOMETRES) :
                StringUtils.getString(context, R.string.EE_UNIT_MILES);
        return unit;
    }

    public static void sortByLocation(final List<DisplayableCard> cards, final Location currentLocation) {
        Timber.i("Sorting by location, current location:" + currentLocation);
        // Sorts the caller's list in place; with no current location, the list keeps its order.
        // Collections.sort is stable, so cards that compare equal keep their relative order.
        if (currentLocation != null) {
            Collections.sort(cards, new LocationComparator(currentLocation));
        }
        Timber.i("Sorted by location, current location:" + currentLocation);
    }

    /**
     * Raw Comparator: each element is cast to DisplayableCard, and any other type throws.
     */
    public static final class LocationComparator implements Comparator {
        public final Location currentLocation;

        public LocationComparator(Location currentLocation) {
            this.currentLocation = currentLocation;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            // an item with a location is listed before an item without one
            DisplayableCard card1 = (DisplayableCard) obj1;
            DisplayableCard card2 = (DisplayableCard) obj2;
            Location loc1, loc2;
            loc1 = card1.getLocation();
            loc2 = card2.getLocation();

            if (loc1 == null && loc2 == null) {
                return compareByPublishedDate(card1, card2);
            } else if (currentLocation == null) {
                // for some reasion we do not have current location.
                return compareByPublishedDate(card1, card2);
            } else if (loc1 == null) //item1 has no location, item2 has loc2
            {
                Timber.i("Location is null for an item:" + card1.getName());
                return 1;
            } else if (loc2 == null) //item2 has no location, item1 has loc1
            {
                Timber.i("Location is null for an item:" + card2.getName());
                return -1;
            } else {
                // Distances are in metres, and the closer card comes first.
                float distLoc1ToCurrentLocation = currentLocation.distanceTo(loc1);
                float distLoc2ToCurrentLocation = currentLocation.distanceTo(loc2);

                if (distLoc1ToCurrentLocation < distLoc2ToCurrentLocation) {
                    return -1;

                } else if (distLoc1ToCurrentLocation > distLoc2ToCurrentLocation) {
                    return 1;
                } else {
                    //same distance, so compare by published date.

                    return compareByPublishedDate(card1, card2);
                }
            }
        }

        /**
         * Sorts by published date (state change date for loyalty schemes) in descending order.
         * Items with a date come before items without one, which compare as equal.
         */
        public final int compareByPublishedDate(DisplayableCard card1, DisplayableCard card2) {

            Date card1Date = null;
            Date card2Date = null;
            // Offers use publishedOn and loyalty schemes use stateChangedOn. Any other kind of
            // card has no date.
            if (card1.isOffer()) {
                Offer offer = (Offer) card1.item;
                card1Date = offer.getPublishedOn();
            } else if (card1.isLoyaltyScheme()) {
                LoyaltyScheme scheme = (LoyaltyScheme) card1.item;
                card1Date = scheme.getStateChangedOn();
            }

            if (card2.isOffer()) {
                Offer offer = (Offer) card2.item;
                card2Date = offer.getPublishedOn();
            } else if (card2.isLoyaltyScheme()) {
                LoyaltyScheme scheme = (LoyaltyScheme) card2.item;
                card2Date = scheme.getStateChangedOn();
                Timber.d("State changed on for :" + scheme.getName() + " date:"
                        + scheme.getStateChangedOn());
            }

            /**
             * Check published date
             */
            if (card1Date != null && card2Date != null) {
                // The arguments are swapped for newest-first order: if card1's date is later, the
                // result is negative and card1 sorts first.
                return card2Date.compareTo(card1Date);
            } else if (card1Date != null) {
                return -1;
            } else if (card2Date != null) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    public static String formatLocation(Location location) {
        if (location == null) {
            // Returns a literal marker instead of throwing on null.
            return "(null)";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[Location: (").append(location.getLatitude()).append(",").append(location.getLongitude()).append(")");
        // Date's toString renders the fix time in the device's default time zone.
        sb.append(" @").append(new Date(location.getTime()));
        sb.append(" acc:").append(location.getAccuracy());
        sb.append(" from:").append(location.getProvider());
        sb.append("]");
        return sb.toString();
    }

    public static String getDistanceFor(WhiteLabelApplication app, Location target) {
        String distanceStr = null;
        if (target != null) {
            // The last location may be null, in which case getDistanceString returns "0.00".
            Location location = app.getLastLocation();
            boolean metric = app.getResources().getBoolean(R.bool.system_of_measurement_metric);
            distanceStr = getDistanceString(location, target, metric);
        }
        return distanceStr;
    }
}
