package tasks;

import app.screens.SiteLocatorFragment;

import com.vallera.podifi.android.sdk.model.Site;

/**
 * Site locator work posted for later: shows a remembered site (the last one the user opened) on
 * the map and opens its detail again.
 */
public final class DeferredTask implements Runnable {
    public final SiteLocatorFragment fragment;
    public final Site site;

    public DeferredTask(SiteLocatorFragment fragment, Site site) {
        this.fragment = fragment;
        this.site = site;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.showSiteOnMap(site);
        fragment.setSelectedSite(site);
    }
}
