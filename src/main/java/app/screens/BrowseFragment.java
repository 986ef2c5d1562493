/*
 * Shows a list of cards for one tag, for all cards, or for a search text, and keeps that list in
 * step with the app cache. Cards enter through setFetchedItems, which resolves them against wallet
 * cards and the tag's cached cards and stores them in the shared items list under lock. Callers
 * then pass getItemsSnapshot to setItems to display them. onResume registers BrowseTabListener on
 * the cache and merges cached cards in, and onPause removes it, so cache updates reach only a
 * resumed fragment. Clicks, deletes and saves go to the screen callbacks, which must implement
 * BrowseTabActions.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache.AppStateListener;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResultCallback;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.SearchResultMessage;
import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResourceTypes;

import lists.ItemUpdateRunnable;
import timber.log.Timber;
import lists.DisplayableFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BrowseFragment extends BasePagingListFragment {
    public static final String displayAttributesKey = BrowseFragment.class.getName() + ".key.displayAttributes";
    public static final String menuImageKey = BrowseFragment.class.getName() + ".key.menuImageKey";
    public static final String ARG_DISPLAY_ATTRIBUTES = displayAttributesKey;
    public static final String ARG_MENU_KEY = menuImageKey;
    /**
     * Static, so it is shared by every instance: the first fragment whose view is created while it
     * is set clears it and starts the application-wide search.
     */
    public static boolean pendingSearch;
    /**
     * Read from the arguments in onCreate; when true and tag is null, resolveItems gets no cached
     * tag cards, so placeholders resolve to nothing.
     */
    public boolean isTag;
    public BrowseTabListener listener;
    /**
     * Guarded by lock and created in onCreate, so nothing may read it earlier; other code reads it
     * through getItemsSnapshot, and only setFetchedItems replaces its contents.
     */
    public ArrayList items;
    public final Object lock = new Object();
    /**
     * True only when onCreate received a searchText argument; it switches onResume to a server
     * search and onPause to emptying the list.
     */
    public boolean hasSearchText = false;
    public String searchText;
    public String tag;

    /**
     * Holds the fragment only weakly, so the cache's listener list does not keep the fragment
     * reachable; once it is collected, every callback does nothing.
     */
    public static final class BrowseTabListener extends AppStateListener {
        public final WeakReference<BrowseFragment> fragmentRef;

        public BrowseTabListener(BrowseFragment browseFragment) {
            this.fragmentRef = new WeakReference<>(browseFragment);
        }

        @Override
        public final void onMyStuffUpdated() {
            BrowseFragment browseFragment = this.fragmentRef.get();
            if (browseFragment != null) {
                Timber.d("onMyStuffUpdated()", new Object[0]);
                if (browseFragment.getWhiteLabelApplication() != null) {
                    browseFragment.setFetchedItems(browseFragment.getItemsSnapshot());
                    browseFragment.setItems(browseFragment.getItemsSnapshot());
                }
            }
        }

        @Override
        public final void onSearchDisplayablesUpdated(String tag) {
            BrowseFragment browseFragment = this.fragmentRef.get();
            // Reacts only to results for the tag this fragment shows (null: the untagged list).
            // Updates for other tags are ignored.
            if (browseFragment != null && android.text.TextUtils.equals(tag, browseFragment.tag)) {
                // The tag's cached cards replace the items outright here, unlike onResume, which
                // merges them into what is already shown.
                List<DisplayableCard> forTag = browseFragment.getWhiteLabelApplication().appCache.getForTag(tag);
                Timber.d("onSearchDisplayblesUpdated() for tag:" + browseFragment.tag + " size:" + forTag.size(), new Object[0]);
                for (DisplayableCard displayableCard : forTag) {
                    Timber.d("Item: " + displayableCard.getName() + " site: " + displayableCard.getSiteName(), new Object[0]);
                }
                browseFragment.setFetchedItems(forTag);
                browseFragment.setItems(browseFragment.getItemsSnapshot());
            }
        }
    }

    public interface BrowseTabActions {
        void onBrowseTabDeleteClicked(DisplayableCard displayableCard);

        void onBrowseTabItemClicked(DisplayableCard displayableCard, View view, String grouping);

        void onBrowseTabSaveClicked(DisplayableCard displayableCard);
    }

    @Override
    public final void clearRefreshIndicator() {
        super.clearRefreshIndicator();
        Timber.d("onSwipeRefresh called tag:" + this.tag, new Object[0]);
        reloadFromServer();
    }

    @Override
    public final void onItemClick(DisplayableCard displayableCard, View view) {
        Timber.d("On item clicked: " + displayableCard + "offer = " + displayableCard.getName(), new Object[0]);
        // The row layout must contain card_resource_iv; this view is passed to the callback as the
        // shared element even when transitions are not supported.
        ImageView imageView = view.findViewById(R.id.card_resource_iv);
        if (AppUtils.supportsTransitions()) {
            Timber.d("Setting shared element return and exit transitions");
            setSharedElementReturnTransition(TransitionInflater.from(getActivity()).inflateTransition(R.transition.list_expand));
            setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
            RecyclerView recyclerView = this.recyclerView;
            // The transition name is the key followed by the adapter position, so key "k1" at
            // position 3 gives "k13"; without a RecyclerView, position 0 is used.
            int position = recyclerView != null ? recyclerView.getChildAdapterPosition(view) : 0;
            imageView.setTransitionName(displayableCard.getKey() + "" + position);
        }
        ((BrowseTabActions) getScreenCallbacks()).onBrowseTabItemClicked(displayableCard, imageView, this.tag);
    }

    @Override
    public final void onItemDeleted(DisplayableCard displayableCard) {
        synchronized (this) {
            // Posts an ItemUpdateRunnable to the main thread; the list below is rebuilt on the
            // calling thread.
            UiHelper.runOnMainThread(new ItemUpdateRunnable(this, displayableCard));
        }
        // Builds a copy of the same size and order in which each card that matches the given card
        // is replaced by it, then stores the copy. The display is not refreshed here.
        List itemsSnapshot = getItemsSnapshot();
        List updatedItems = new ArrayList();
        int size = itemsSnapshot.size();
        for (int i = 0; i < size; i++) {
            DisplayableCard existingCard = (DisplayableCard) itemsSnapshot.get(i);
            if (existingCard.matches(displayableCard)) {
                updatedItems.add(displayableCard);
            } else {
                updatedItems.add(existingCard);
            }
        }
        setFetchedItems(updatedItems);
    }

    public final void mergeItems(List<DisplayableCard> list) {
        // Appends only cards whose key is not yet present, so existing cards stay first and in
        // their order: current keys [a, b] merged with [b, c] give [a, b, c]. Keys are looked up
        // in a list, so the cost grows with the current size times the input size.
        List itemsSnapshot = getItemsSnapshot();
        List knownKeys = new ArrayList();
        // The snapshot is a fresh ArrayList, so adding to it leaves items untouched until
        // setFetchedItems stores the result.
        ArrayList mergedItems = (ArrayList) itemsSnapshot;
        Iterator it = mergedItems.iterator();
        while (it.hasNext()) {
            knownKeys.add(((DisplayableCard) it.next()).getKey());
        }
        for (DisplayableCard displayableCard : list) {
            if (!knownKeys.contains(displayableCard.getKey())) {
                mergedItems.add(displayableCard);
            }
        }
        setFetchedItems(itemsSnapshot);
    }

    public final List<DisplayableCard> getItemsSnapshot() {
        // Copies items while holding lock, so callers can iterate the copy while other threads
        // replace the list.
        List<DisplayableCard> arrayList = new ArrayList<>();
        synchronized (this.lock) {
            arrayList.addAll(this.items);
        }
        return arrayList;
    }

    public final void setFetchedItems(List<DisplayableCard> list) {
        Timber.d("setFetchedItems, size:" + list.size() + " tag:" + this.tag, new Object[0]);
        // Resolving, clearing and refilling all happen under one lock, so a snapshot never sees a
        // half-emptied list. The application must be non-null here, and the display is not
        // updated.
        synchronized (this.lock) {
            list = resolveItems(list, getWhiteLabelApplication().appCache.getWalletCards());
            this.items.clear();
            this.items.addAll(list);
        }
    }

    /**
     * A card whose key is in currentItems is swapped for that version. A placeholder not in currentItems is
     * replaced by every matching card of this fragment's tag, which may be none or several. Other
     * cards are kept. The order follows items.
     */
    public final List<DisplayableCard> resolveItems(List<DisplayableCard> items, List<DisplayableCard> currentItems) {
        List<DisplayableCard> tagItems = Collections.emptyList();
        WhiteLabelApplication whiteLabelApplication = getWhiteLabelApplication();
        // Cached tag cards are fetched only when there is an application and, on a tag screen, a
        // non-null tag; otherwise tagItems stays empty.
        if (whiteLabelApplication != null && (!this.isTag || this.tag != null)) {
            tagItems = whiteLabelApplication.appCache.getForTag(this.tag);
        }
        HashMap currentByKey = new HashMap();
        for (DisplayableCard displayableCard : currentItems) {
            // If two current cards share a key, the later one wins in the map.
            currentByKey.put(displayableCard.getKey(), displayableCard);
        }
        ArrayList<DisplayableCard> resolved = new ArrayList<>();
        for (DisplayableCard displayableCard : items) {
            if (currentByKey.containsKey(displayableCard.getKey())) {
                resolved.add((DisplayableCard) currentByKey.get(displayableCard.getKey()));
            } else if (displayableCard.isPlaceholder()) {
                for (DisplayableCard cachedCard : tagItems) {
                    if (cachedCard.matches(displayableCard)) {
                        resolved.add(cachedCard);
                    }
                }
            } else {
                resolved.add(displayableCard);
            }
        }
        return resolved;
    }

    @Override
    public final void onItemIssued(DisplayableCard displayableCard) {
        // Issuing a card asks for an app rating; activity must be a WhiteLabelMainActivity.
        UiHelper.requestAppRating((WhiteLabelMainActivity) this.activity, getWhiteLabelApplication());
    }

    @Override
    public final void onIssuePending(DisplayableCard displayableCard) {
        super.onIssuePending(displayableCard);
    }

    @Override
    public final void onDeleteClicked(DisplayableCard displayableCard) {
        ((BrowseTabActions) getScreenCallbacks()).onBrowseTabDeleteClicked(displayableCard);
    }

    @Override
    public final void onSaveClicked(DisplayableCard displayableCard) {
        ((BrowseTabActions) getScreenCallbacks()).onBrowseTabSaveClicked(displayableCard);
    }

    @Override
    public final void resetSwipeRefresh() {
        // Resetting the swipe refresh reloads from the server, as clearRefreshIndicator does.
        reloadFromServer();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String searchTextArg;
        Timber.d("onCreate()", new Object[0]);
        // Clears the remembered detail key each time this fragment is created.
        getWhiteLabelApplication().userPrefs.setLastDetailKey(null);
        // tagName may be absent, which leaves tag null for the untagged list.
        this.tag = BundleUtils.requireNonNull(getArguments()).getString("tagName");
        Timber.d("onCreate() " + this.tag);
        // Created before the listener exists and before any lifecycle callback reads it.
        this.items = new ArrayList();
        if (getArguments() != null) {
            searchTextArg = getArguments().getString("searchText");
        } else {
            searchTextArg = null;
        }
        this.isTag = BundleUtils.requireNonNull(getArguments()).getBoolean("isTag");
        this.menuItemKey = BundleUtils.requireNonNull(getArguments()).getString(menuImageKey);
        // A search screen searches for its text on resume and clears its items on pause.
        this.searchText = searchTextArg;
        this.hasSearchText = searchTextArg != null;
        // Created once here and then added on each resume and removed on each pause.
        this.listener = new BrowseTabListener(this);
        DisplayAttributes displayAttributes = (DisplayAttributes) BundleUtils.requireNonNull(getArguments()).getParcelable(displayAttributesKey);
        DisplayAttributes defaultAttributes = DisplayAttributes.standard();
        // When the arguments carry no display attributes, the standard set is used.
        if (displayAttributes == null) {
            displayAttributes = defaultAttributes;
        }
        this.displayAttributes = displayAttributes;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy() " + this.tag, new Object[0]);
    }

    @Override
    public final void onPause() {
        super.onPause();
        Timber.d("onPause() " + this.tag, new Object[0]);
        // Stops cache callbacks while paused; a search screen also empties its items so earlier
        // results are not kept.
        getWhiteLabelApplication().appCache.removeListener(this.listener);
        Timber.d("hasPossiblyMore:false");
        if (this.hasSearchText) {
            setFetchedItems(Collections.emptyList());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Timber.d("onResume() " + this.tag, new Object[0]);
        // A refresh flagged while the fragment was away is carried out now.
        if (this.refreshPending) {
            reloadFromServer();
        }
        Timber.d("onResume() " + this.tag);
        if (getWhiteLabelApplication() != null) {
            getWhiteLabelApplication().appCache.addListener(this.listener);
            // Untagged screens merge every cached card and tagged screens only their tag's cards,
            // both filtered by DisplayableFilter; cards already in the list keep their place.
            if (!this.isTag) {
                mergeItems(DisplayableFilter.filterItems(getWhiteLabelApplication().appCache.getAll(), getWhiteLabelApplication()));
            } else {
                mergeItems(DisplayableFilter.filterItems(getWhiteLabelApplication().appCache.getForTag(this.tag), getWhiteLabelApplication()));
            }
            setItems(this.items);
            // A search screen then has this merged list replaced by the server results once they
            // arrive.
            if (this.hasSearchText) {
                searchForText();
            }
        }
    }

    /** Asks the server for the cards that match the search text and shows only those. */
    public final void searchForText() {
        WhiteLabelApplication app = getWhiteLabelApplication();
        // Searches nearby resources around the last known location for the stored text.
        Search search = new Search.Builder().addType(SearchResourceTypes.nearbyType()).setLocation(app.getLastLocation())
                .setSearchText(this.searchText).build();
        app.sdk.search(new ResultCallback(this) {
            @Override
            public void onResult(Object result) {
                SearchResultMessage message = (SearchResultMessage) result;
                // Only a successful reply changes the list; for any other type the current items
                // stay.
                if (message.getType() == SearchResultMessage.Type.SUCCESS) {
                    List<DisplayableCard> found = new ArrayList<>();
                    for (Object item : message.getResult().getNearby()) {
                        // Each nearby result becomes a card, and the found list replaces the
                        // current items rather than being merged into them.
                        found.add(DisplayableCard.from(item));
                    }
                    setFetchedItems(found);
                    setItems(getItemsSnapshot());
                }
            }
        }, search);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Timber.d("onSaveInstanceState()", new Object[0]);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Timber.d("onViewCreated() " + this.tag, new Object[0]);
        if (pendingSearch) {
            // Cleared before searching, so only the first fragment to get here runs this search.
            // The search is started while holding the application's monitor, and SearchRunnable is
            // posted on a Handler to run 1500 ms later.
            pendingSearch = false;
            WhiteLabelApplication whiteLabelApplication = getWhiteLabelApplication();
            synchronized (whiteLabelApplication) {
                whiteLabelApplication.sdk.search(whiteLabelApplication.searchCallback, whiteLabelApplication.buildSearch());
            }
            new Handler().postDelayed(new SearchRunnable(this), 1500L);
        }
        // Animations are turned back on once the view exists.
        this.adapter.suppressAnimations = false;
    }
}
