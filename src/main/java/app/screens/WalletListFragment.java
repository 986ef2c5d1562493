/*
 * Paged list of wallet cards, filtered to one item class taken from the arguments. onCreate reads
 * the class, an optional verification token, display attributes and the menu key. onResume
 * registers a cache listener, fills the list from the application cache, scrolls to the last
 * opened item, starts consumer verification when there is a token and some offer requires it, and
 * binds the banner. Cache callbacks refilter the list and rebind the banner, and onPause
 * unregisters the listener. A swipe refresh starts a server sync, and onMyStuffUpdated later
 * resets the swipe state.
 */
package app.screens;

import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.BannerView;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;
import com.vallera.podifi.android.client.whitelabel.lib.utils.SearchPresenter;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.ConsumerVerification;
import com.vallera.podifi.android.sdk.model.HeroImageScreen;
import com.vallera.podifi.android.sdk.model.Offer;
import app.navigation.NavigatorCallbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Wallet list fragment Renders a list of wallet items
 */
public class WalletListFragment extends BasePagingListFragment {
    /**
     * Argument keys are prefixed with the class name so they do not collide with other keys in the
     * same bundle.
     */
    public static final String ARG_ITEM_CLASS =
            WalletListFragment.class.getName() + ".typeClass";
    /**
     * The token stored under this key is used at most once, in onResume, and then cleared.
     */
    public static final String TOKEN_KEY =
            WalletListFragment.class.getName() + ".token";
    /** The navigator's name for the token argument. */
    public static final String ARG_FILTER = TOKEN_KEY;
    public static final String ARG_DISPLAY_ATTRIBUTES =
            WalletListFragment.class.getName() + ".displayAttributes";
    public static final String ARG_MENU_KEY =
            WalletListFragment.class.getName() + ".menuImageKey";

    /**
     * Created in onCreate, added to the app cache in onResume and removed in onPause, so callbacks
     * reach the fragment only between those two calls.
     */
    public WalletUpdateListener updateListener;

    /**
     * Set from ARG_ITEM_CLASS; updateWalletList keeps only the cards whose item is an instance of
     * it. When it is null, the filtering throws, and the catch in updateWalletList logs the error.
     */
    public Class<?> typeClass;
    /**
     * It stays set when no offer needs verification, so a later resume checks again.
     */
    public String token;

    /**
     * Interface for responding to events from this screen
     */
    public interface WalletItemListener {

        void onMyStuffItemClicked(DisplayableCard displayableCard, View view);

        void onMyStuffItemDeleteClicked(DisplayableCard displayableCard);
    }

    public static final class WalletUpdateListener extends AppCache.AppStateListener {

        /**
         * Held weakly so a registered listener does not keep a finished fragment alive; each
         * callback returns early once the fragment is gone.
         */
        public final WeakReference<WalletListFragment> fragmentRef;

        public WalletUpdateListener(WalletListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onWalletRefreshRequested() {
            WalletListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.bindBannerView();
        }

        @Override
        public final void onMyStuffUpdated() {
            WalletListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            Timber.d("onMyStuffUpdated()");
            fragment.resetSwipeRefresh();

            fragment.updateWalletList();
            fragment.bindBannerView();
        }
    }

    /**
     * Passed to verifyConsumer in onResume to receive the verification result.
     */
    public final VerifyConsumerListener consumerVerificationCallback = new VerifyConsumerListener(this);

    /**
     * Starts a full server sync and shows the refreshing indicator.
     */
    @Override
    public final void clearRefreshIndicator() {
        Timber.d("onSwipeRefresh! type:" +
                getTypeName());

        syncWalletWithServer();
    }

    @Override
    public final void onItemDeleted(final DisplayableCard item) {
        // Only the posting of the deletion work is done under this fragment's lock; the work
        // itself runs later on the main thread.
        synchronized (this) {
            UiHelper.runOnMainThread(new app.tasks.DeferredAction(this, item, 4));
        }
    }

    @Override
    public final void onItemClick(final DisplayableCard card, final View v) {
        Timber.d("On item clicked: " + card);

        // The card image is the view handed to the callbacks on both paths, whether or not
        // transitions are used.
        ImageView image = v.findViewById(R.id.card_resource_iv);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Without shared-transition support, the callback fires at once and no transitions are
        // set.
        if (!AppUtils.supportsSharedTransitions()) {
            ((WalletItemListener) getScreenCallbacks()).onMyStuffItemClicked(card, image);
            return;
        }

        Timber.d("Setting shared element return and exit transitions");

        TransitionInflater inflater = TransitionInflater.from(activity);
        Transition sharedElementReturnTransition = inflater
                .inflateTransition(R.transition.list_expand);
        setSharedElementReturnTransition(sharedElementReturnTransition);
        Transition exitFadeTransition = inflater.inflateTransition(android.R.transition.fade);
        setExitTransition(exitFadeTransition);

        // The name joins the card key and the adapter position: key A7 at position 3 gives A73,
        // and position 0 is used when there is no list.
        String transitionName = card.getKey() + "" + (recyclerView != null ? recyclerView.getChildAdapterPosition(v) : 0);
        image.setTransitionName(transitionName);
        Timber.d("Transition name is: " + transitionName);

        ((WalletItemListener) getScreenCallbacks()).onMyStuffItemClicked(card, image);
    }

    public final void bindBannerView() {
        WhiteLabelApplication application = getWhiteLabelApplication();
        if (application == null) {
            return;
        }
        // The banner binding is posted to the main thread, so callers need not be on it.
        final SearchPresenter presenter =
                new SearchPresenter(application,
                        (NavigatorCallbacks) getScreenCallbacks());
        final View view = getView();
        if (view == null) {
            return;
        }
        final BannerView bannerView = view.findViewById(R.id.banner_view);
        if (bannerView != null) {
            UiHelper.runOnMainThread(
                    () -> presenter.bindBanner(bannerView));
        }
    }

    /**
     * Returns an empty list when the application or its cache is missing; callers copy the result
     * before they iterate.
     */
    public final List<DisplayableCard> getWalletItems() {
        if (getWhiteLabelApplication() != null) {
            if (getWhiteLabelApplication().appCache != null) {
                return getWhiteLabelApplication().appCache.getWalletCards();
            }
        }
        return Collections.emptyList();
    }

    public final void syncWalletWithServer() {
        Timber.d("Executing reloadFromServer()");
        WhiteLabelApplication application = getWhiteLabelApplication();
        // The sync listener is given the application rather than this fragment, and the refreshing
        // indicator shows right after the request starts.
        application.sdk
                .syncWithServer(new app.messages.ServerSyncListener(application));
        showRefreshing();
    }

    public final void updateWalletList() {
        try {
            Timber.d(
                    "Wallet updated called for type:" +
                            getTypeName());
            // Example: with typeClass Offer and five cards, two of which hold offers, two cards
            // are shown and walletCount becomes 2.
            List<DisplayableCard> filteredWalletList = new ArrayList<>();

            List<DisplayableCard> walletList = new ArrayList<>(getWalletItems());
            Timber.d(
                    "wallet list size:" + walletList.size() +
                            " type:" + getTypeName());

            for (DisplayableCard card : walletList) {
                if (typeClass.isInstance(card.item)) {
                    filteredWalletList.add(card);
                }
            }

            Timber.d(
                    "wallet filtered list size:" + filteredWalletList.size() +
                            " for type:" + getTypeName());

            // The stored count is the filtered size for this list's type, not the size of the
            // whole wallet.
            getWhiteLabelApplication().userPrefs.preferences.edit()
                    .putInt(AppPreferences.walletCount, filteredWalletList.size()).apply();

            onWalletItemsFiltered(filteredWalletList);

            Timber.d("Wallet is now updated!");
        } catch (Throwable t) {
            Timber.e(t, "Caught throwable");
        }
    }

    /** Shows the wallet cards of this list's type. */
    public final void onWalletItemsFiltered(List<DisplayableCard> cards) {
        setItems(cards);
        // Marks the refresh as finished once the filtered items are set.
        refreshing = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears any saved detail key at creation, so onResume scrolls only to a key stored later.
        getWhiteLabelApplication().userPrefs.setLastDetailKey(null);

        updateListener = new WalletUpdateListener(this);

        Bundle arguments = com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils.orEmpty(getArguments());
        // Any value under this key that is not a Class makes the cast throw ClassCastException.
        typeClass = (Class) arguments.getSerializable(ARG_ITEM_CLASS);
        token = arguments.getString(TOKEN_KEY);

        Bundle displayArguments = com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils.orEmpty(getArguments());
        DisplayAttributes dispAttr = displayArguments.getParcelable(ARG_DISPLAY_ATTRIBUTES);
        DisplayAttributes displayAttributes;
        // A missing display-attributes argument falls back to DisplayAttributes.standard().
        if (dispAttr == null) {
            displayAttributes = DisplayAttributes.standard();
        } else {
            displayAttributes = dispAttr;
        }
        this.displayAttributes = displayAttributes;

        menuItemKey = com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils.orEmpty(getArguments()).getString(ARG_MENU_KEY);
    }

    @Override
    public final void onPause() {
        super.onPause();
        Timber.d("onPause()");
        // Removing the listener here pairs with adding it in onResume, so cache callbacks stop
        // while the fragment is paused.
        getWhiteLabelApplication()
                .appCache
                .removeListener(updateListener);
    }

    @Override
    public final void onResume() {
        super.onResume();

        WhiteLabelApplication application = getWhiteLabelApplication();

        if (application != null) {
            // With notifications on, the unread wallet count is reset through the push path;
            // otherwise both the non-push count and its stored preference are reset to zero.
            if (getWhiteLabelApplication().userPrefs.areNotificationsEnabled()) {
                getWhiteLabelApplication().updateUnreadWalletWithPush(0);
            } else {
                getWhiteLabelApplication().updateUnreadWalletNoPush(0);
                getWhiteLabelApplication().userPrefs.setUnreadWalletCountPushDisabled(0);
            }
            getWhiteLabelApplication().appCache
                    .addListener(updateListener);
        }

        Timber.d("onResume(), type:" + getTypeName());

        // Populate list of items in this wallet
        Timber.d("loadMoreData() type:" + getTypeName());
        // An empty cache hides the list and shows the empty view without filtering; otherwise the
        // list is refiltered from the cache.
        if (getWalletItems().isEmpty()) {
            Timber.d("Updating wallet for type:" + getTypeName());
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            Timber.d("Wallet updated for type:" + getTypeName());
            updateWalletList();
        }

        // The saved detail key is used only while the fragment is visible and is cleared after the
        // scroll, so the scroll happens once.
        if (isVisible()) {
            final String scrollKey = getWhiteLabelApplication().userPrefs.getLastDetailKey();
            if (scrollKey != null) {
                scrollToKey(scrollKey);
                getWhiteLabelApplication().userPrefs.setLastDetailKey(null);
            }
        }

        // Verification is requested only when at least one offer card requires it, and the token
        // is then cleared so it is sent a single time.
        if (token != null) {
            boolean needVerification = false;

            List<DisplayableCard> walletList = new ArrayList<>(getWalletItems());
            for (DisplayableCard card : walletList) {
                if (card.isOffer()) {
                    Offer offer = (Offer) card.item;
                    if (offer.getVerificationRequired()) {
                        needVerification = true;
                        break;
                    }
                }
            }

            if (needVerification) {
                showSpinner();
                getPodifiSdk().verifyConsumer(consumerVerificationCallback,
                        ConsumerVerification.complete(token));
                token = null;
            }
        }

        bindBannerView();

        ((WhiteLabelMainActivity) activity).getBottomMenuOrDefault().selectScreen(HeroImageScreen.WALLET);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.d("onSaveInstanceState() type:" + getTypeName());
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter.positionRestorePending = true;
    }

    /**
     * A pending issue is routed to the delete callback of the screen listener.
     */
    @Override
    public final void onIssuePending(final DisplayableCard item) {
        ((WalletItemListener) getScreenCallbacks()).onMyStuffItemDeleteClicked(item);
    }

    @Override
    public final void onItemIssued(final DisplayableCard item) {
    }

    /**
     * Used in log lines; returns "null" when no type class was given.
     */
    public final String getTypeName() {
        return typeClass != null ? typeClass.getSimpleName() : "null";
    }

    @Override
    public final String getTitle() {
        return getLocalizedString(R.string.EE_WALLET_TITLE);
    }

    @Override
    public final String toString() {
        return super.toString() +
                " typeClass:" + typeClass;
    }
}
