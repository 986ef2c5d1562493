/*
 * Binds one loyalty scheme or offer card to its view holder and wires its action button.
 * setupOptIn resets the button and stamp area, then picks one branch: a points total for opted-in
 * point schemes, a stamp count for other opted-in non-surprise schemes, a direct opt-in or delete
 * button when the resource flag allows it and the fragment is an OfferIssueFragment, or otherwise
 * plain visibility by opt-in state. Static helpers format card dates and validity labels. The
 * click listeners hold the fragment weakly and either call its optIn or start deleting an offer
 * through its client.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.LoyaltySchemeCollectionType;
import com.vallera.podifi.android.sdk.model.Offer;
import app.screens.OfferIssueFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Binds a loyalty scheme or offer item to its views.
 */
public final class LoyaltyItemBinder {

    /** The running application. */
    public final WhiteLabelApplication app;

    /** The current item being bound. */
    public final DisplayableCard item;

    /** The views to bind the item to. */
    public final LoyaltyItemViewHolder views;

    /** A weak reference to the fragment that owns the list. */
    public final WeakReference<Fragment> fragmentRef;

    /**
     * The fragment is used here only to reach the application and is then kept through a weak
     * reference, so this binder does not keep a destroyed fragment alive.
     */
    public LoyaltyItemBinder(final LoyaltyItemViewHolder viewHolder,
            final DisplayableCard item,
            final Fragment fragment) {
        this.views = viewHolder;
        fragmentRef = new WeakReference<>(fragment);
        this.app = AppUtils.getApplication(fragment.getContext());
        this.item = item;
    }

    /** The card's views, for the paging lists' cards. */
    public ResourceCardViewHolder getHolder() {
        // A plain cast: it throws ClassCastException if the holder passed in is not a
        // ResourceCardViewHolder.
        return (ResourceCardViewHolder) views;
    }

    public WhiteLabelApplication getApplication() {
        return app;
    }

    /** The item bound, as a card. */
    public DisplayableCard getDisplayable() {
        return item;
    }

    /** A date as the cards show it, e.g. "31/12/2025"; "" for no date. */
    public static String formatDate(final Context context, final Date date) {
        // A new formatter is built on each call, using English symbols and the default time zone.
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date);
    }

    /**
     * validTo must not be null. Past dates give null, less than a day left gives the "today"
     * string, 1 to 7 whole days give a count with a singular or plural word, and longer spans give
     * the date.
     */
    public static String formatValidityLabel(final Context context, final Date validTo) {
        final long difference = validTo.getTime() - new Date().getTime();
        if (difference < 0) {
            return null;
        }

        // 86,400,000 fits in an int, so this product cannot overflow before it is widened to long.
        final long daysInMilliseconds = 24 * 60 * 60 * 1000;
        if (difference < daysInMilliseconds) {
            return StringUtils.getString(context, R.string.EE_VALIDITY_TODAY);
        }

        // Whole days, truncated. Example: 1.5 days left gives 1 and the singular word; 3.9 days
        // gives 3 and the plural; exactly 7 days still counts; 8.2 days gives 8 and falls to the
        // date.
        final int diff = (int) (difference / daysInMilliseconds);
        if (diff > 7) {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    .format(validTo);
        }

        final String singular = StringUtils.getString(context, R.string.EE_VALIDITY_DAY_LEFT);
        final String plural = StringUtils.getString(context, R.string.EE_VALIDITY_DAYS_LEFT);

        if (diff == 1) {
            return diff + " " + singular;
        }
        return diff + " " + plural;
    }

    /**
     * Determine the action and icon based on the item's display context.
     * For use on the loyalty list.
     */
    public void setupOptIn(final Fragment fragment) {
        final boolean directOptInEnabled = views.itemView.getResources().getBoolean(R.bool.directOptinButton);
        Timber.d("Setting up opt-in for: " + item + "directOptInEnabled: " + directOptInEnabled);

        // The button is hidden, the stamps removed and the description cleared before any branch,
        // so only the chosen branch decides what shows.
        views.actionButton.hide();
        views.stampContainer.setVisibility(View.GONE);

        views.actionButton.setContentDescription(null);

        // showScheme wins when both flags are true, so the second branch only serves opted-in
        // schemes that are not point schemes and whose collection type is not SURPRISE.
        final boolean showScheme = item.isLoyaltyScheme() && item.isOptedIn()
                && ((LoyaltyScheme) item.item).getType() == LoyaltyScheme.Type.POINT;
        final boolean showSurprise =
                item.isLoyaltyScheme() && item.isOptedIn() && ((LoyaltyScheme) item.item).getCollectionType() != LoyaltySchemeCollectionType.SURPRISE;

        if (showScheme) {
            // set visibilities and text
            final int points = ((LoyaltyScheme) item.item).getLoyaltyPoints().getPointsTotal();
            views.pointsIcon.setVisibility(View.VISIBLE);
            views.pointsText.setVisibility(View.VISIBLE);
            // Totals are capped for display: 1000 or more shows "999+".
            if(points <= 999) {
                views.pointsText.setText(String.valueOf(points));
            } else {
                String maxIntStr = String.format("%s+", 999);
                views.pointsText.setText(maxIntStr);
            }

            app.startupHelper.bind(views.pointsContainer, item, app.getConsumer() != null);
        } else if(showSurprise) {
            showStampCount((LoyaltyScheme) item.item);
            app.startupHelper.bind(views.stampContainer, item, app.getConsumer() != null);
        } else if (directOptInEnabled) {
            if (OfferIssueFragment.class.isAssignableFrom(fragment.getClass())) {
                final OfferIssueFragment offerIssueFragment = (OfferIssueFragment) fragment;

                // An opted-in item gets the delete action and any other item the opt-in action;
                // the listener is attached only at the end of this branch.
                final View.OnClickListener action = item.isOptedIn()
                        ? new LoyaltyItemBinder.DeleteClickListener(offerIssueFragment, item)
                        : new LoyaltyItemBinder.ItemClickListener(offerIssueFragment, item);

                int resId = R.drawable.ic_loyalty_white_48dp;

                // For an opted-in scheme, surprise schemes only get the loyalty icon, while others
                // show stamps and hide the button.
                if (item.isLoyaltyScheme() && item.isOptedIn()) {
                    // surprise schemes show the loyalty icon
                    if (((LoyaltyScheme) item.item).getCollectionType() == LoyaltySchemeCollectionType.SURPRISE) {
                        resId = R.drawable.ic_loyalty_white_48dp;
                        ImageLoader.loadResourceImageForFragment(fragment, resId, views.actionButton);
                    } else {
                        showStampCount((LoyaltyScheme) item.item);
                        views.actionButton.hide();
                    }
                } else {
                    views.actionButton.show();

                    // Schemes and non-reward offers are handed to startupHelper.bind; a reward
                    // offer keeps the default loyalty icon and is not bound.
                    if (item.isLoyaltyScheme()) {
                        app.startupHelper.bind(views.actionButton, item, app.getConsumer() != null);
                        ImageLoader.loadResourceImageForFragment(fragment, R.drawable.ic_favorite_border_white_48dp, views.actionButton);
                    } else if (item.isOffer()) {
                        if (!((Offer) item.item).isRewardOffer()) {
                            app.startupHelper.bind(views.actionButton, item, app.getConsumer() != null);
                            resId = item.isOptedIn()
                                    ? R.drawable.ic_favorite_white_48dp
                                    : R.drawable.ic_favorite_border_white_48dp;
                        }
                        ImageLoader.loadResourceImageForFragment(fragment, resId, views.actionButton);
                    } else {
                        Timber.w("Condition check failed... cannot choose proper fab icon");
                    }
                }

                // This last step decides visibility for the whole branch: an item whose action is
                // not hidden is shown with the listener even if an earlier step hid the button.
                if (item.isActionHidden()) { // hidden items get no click listener
                    views.actionButton.setVisibility(View.GONE);
                } else {
                    views.actionButton.setVisibility(View.VISIBLE);
                    views.actionButton.show();

                    views.actionButton.setOnClickListener(action);
                }
            } else { // the fragment cannot handle the action
                views.actionButton.hide();
            }
        } else {
            // Without direct opt-in, only the visibility changes: no icon or listener is set here,
            // so the button shows only for opted-in items.
            if (item.isOptedIn()) {
                views.actionButton.setVisibility(View.VISIBLE);
            } else {
                views.actionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the current and maximum stamp counts of the given scheme.
     */
    public void showStampCount(final LoyaltyScheme scheme) {
        Timber.d("Balance points: %s", scheme.getLoyaltyPoints());

        // Both counts come from StampCollectionState.from; this method only shows them and makes
        // the container and both texts visible.
        final StampCollectionState stampCollectionState = StampCollectionState.from(scheme);
        final int currentStampCount = stampCollectionState.currentCount;
        final int maxStampCount = stampCollectionState.maxCount;

        views.stampContainer.setVisibility(View.VISIBLE);
        views.stampCountText.setVisibility(View.VISIBLE);
        views.stampTotalText.setVisibility(View.VISIBLE);

        Timber.d("Setting stamp count:" + currentStampCount + " / " + maxStampCount);
        views.stampCountText.setText(String.valueOf(currentStampCount));
        views.stampTotalText.setText(String.valueOf(maxStampCount));
    }

    /** A click listener for a item in the offer list. */
    public static final class ItemClickListener implements View.OnClickListener {

        public final WeakReference<OfferIssueFragment> fragmentRef;

        public final DisplayableCard item;

        public ItemClickListener(
                final OfferIssueFragment fragment,
                final DisplayableCard item) {

            this.item = item;
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Does nothing once the fragment has been collected or when there is no item.
         */
        @Override
        public void onClick(final View view) {
            final OfferIssueFragment fragment = fragmentRef.get();
            if (fragment != null && item != null) {
                fragment.optIn(item);
            }
        }
    }

    /** A click listener for deleting an offer. */
    public static final class DeleteClickListener implements View.OnClickListener {

        public final WeakReference<OfferIssueFragment> fragmentRef;

        public final DisplayableCard item;

        public DeleteClickListener(
                final OfferIssueFragment fragment,
                final DisplayableCard item) {
            this.item = item;
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * The delete action is logged to analytics on every click, even when the guard below then
         * skips the deletion.
         */
        @Override
        public void onClick(final View view) {
            final OfferIssueFragment fragment = fragmentRef.get();
            if (fragment != null && item != null) {
                Timber.d("Executing delete for item: %s", item);
                fragment.getWhiteLabelApplication().appEvents.logAction(AnalyticsTracker.AnalyticsEvent.RESOURCE_DELETE, item);
                // only non-reward offers are deleted, one at a time
                if (!fragment.isDeleting && item.isOffer() && !((Offer) item.item).isRewardOffer()) {
                    fragment.showProgress();
                    fragment.isDeleting = true;
                    // The item leaves the list before the request is sent; the outcome reaches the
                    // fragment's offerCallback.
                    fragment.removeItem(item);
                    final Offer offer = (Offer) item.item;
                    fragment.getClient().deleteOffer(fragment.offerCallback, offer);
                }
            }
        }
    }
}
