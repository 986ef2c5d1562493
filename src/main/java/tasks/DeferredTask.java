package tasks;

import app.screens.SiteLocatorFragment;

import com.vallera.podifi.android.sdk.model.Site;

/**
 * Site locator work posted for later, chosen by kind: 6 shows a remembered site (the last one the
 * user opened) on the map and opens its detail again.
 */
public final class DeferredTask implements Runnable {
    public final SiteLocatorFragment fragment;
    public final Site site;
    public final int kind;

    public DeferredTask(SiteLocatorFragment fragment, Site site, int kind) {
        this.fragment = fragment;
        this.site = site;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 6 || !fragment.isAdded()) {
            return;
        }
        fragment.showSiteOnMap(site);
        fragment.setSelectedSite(site);
    }
}
