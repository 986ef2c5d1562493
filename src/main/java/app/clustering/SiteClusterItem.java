package app.clustering;

import com.vallera.podifi.android.sdk.model.Site;

import markers.ClusterSite;

/** A site placed on the site locator map by the marker updater; see {@link ClusterSite}. */
public class SiteClusterItem extends ClusterSite {
    public SiteClusterItem(Site site) {
        super(site);
    }
}
