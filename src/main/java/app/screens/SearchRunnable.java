package app.screens;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

import lists.DisplayableFilter;

/**
 * Runs after the browse screen started a new search: shows the cards the search has brought into
 * the cache (all cards, or the screen's tag).
 */
public final class SearchRunnable implements Runnable {
    public final BrowseFragment fragment;

    public SearchRunnable(BrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        WhiteLabelApplication app = fragment.getWhiteLabelApplication();
        if (fragment.isTag) {
            fragment.mergeItems(DisplayableFilter.filterItems(app.appCache.getForTag(fragment.tag), app));
        } else {
            fragment.mergeItems(DisplayableFilter.filterItems(app.appCache.getAll(), app));
        }
        fragment.setItems(fragment.getItemsSnapshot());
    }
}
