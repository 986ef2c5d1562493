package app.messages;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.SearchResultMessage;

/**
 * Result of a sites-only search: the application stores the sites, then the caller gets the
 * cached list (which is empty when the search failed).
 */
public final class SitesSearchCallback implements MessageListener<SearchResultMessage> {

    public final WhiteLabelApplication application;
    public final WhiteLabelApplication.SitesCallback callback;

    public SitesSearchCallback(WhiteLabelApplication application, WhiteLabelApplication.SitesCallback callback) {
        this.application = application;
        this.callback = callback;
    }

    @Override
    public final void onMessage(SearchResultMessage message) {
        application.handleSearchResult(message, false);
        if (callback != null) {
            callback.onSitesLoaded(application.appCache.getSites());
        }
    }
}
