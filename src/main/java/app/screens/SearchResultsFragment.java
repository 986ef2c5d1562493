/*
 * Shows the sites from the app cache as a vertical list and searches through the SDK when the
 * cache is empty or a query is given. onCreate makes a SiteSearchPresenter that receives the
 * search results. onViewCreated places the list below the cutout and, in full screen, the status
 * bar; it then builds the adapter and applies an empty filter, which onResume applies again. In
 * full-screen mode onPause re-enters full screen on the activity.
 */
package app.screens;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ContextHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.SiteResultsAdapter;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResourceTypes;
import com.vallera.podifi.android.sdk.model.Site;


import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SearchResultsFragment extends BaseFragment {

    /**
     * Boolean argument; a missing flag or missing arguments read as false.
     */
    public static final String IS_FULL_SCREEN =
            SearchResultsFragment.class.getSimpleName() + ".isFullScreen";

    /**
     * Replaced by the cache's list on each applyFilter call.
     */
    public List<Site> sites;
    public SiteResultsAdapter resultsAdapter;

    /**
     * The interface has no methods; applyFilter casts filterListener to SiteFilterHandler, so it
     * must be set to one before cached sites are shown without a query.
     */
    public interface SiteFilterListener {
    }
    public SiteFilterListener filterListener;

    public RecyclerView resultsList;
    public SiteSearchPresenter searchPresenter;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is passed as both constructor arguments; searchSites hands this presenter
        // to the SDK as the receiver of results.
        this.searchPresenter = new SiteSearchPresenter(this, this);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated()");

        setHasOptionsMenu(true);

        resultsList = view.findViewById(R.id.fragment_search_results_recyclerview);
        final Context context = getContext();

        final Bundle args = getArguments();
        final boolean isFullscreen = (args != null ? args : new Bundle()).getBoolean(IS_FULL_SCREEN);

        final int statusBarHeight;

        // The status bar height is added only in full-screen mode with a context; otherwise it
        // adds 0.
        if (isFullscreen && context != null) {
            statusBarHeight = UiHelper.getStatusBarHeight(context);
        } else {
            statusBarHeight = 0;
        }

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) resultsList.getLayoutParams();
        // On API 28+ with a cutout, the top margin is replaced by the safe inset plus 95dp, all in
        // pixels: with density 3 and a 90px safe inset, 90 + 95*3 = 375. A view not yet attached
        // has no insets and keeps its margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = view.getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                int topInset = insets.getDisplayCutout().getSafeInsetTop();
                float density = getResources().getDisplayMetrics().density;
                params.topMargin = (int) (topInset + 95 * density);
            }
        }
        params.topMargin += statusBarHeight;
        resultsList.setLayoutParams(params);


        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));

        sites = new ArrayList<>();
        final List<String> siteNames = new ArrayList<>();

        // The adapter starts with an empty list; applyFilter later passes the real list with
        // setItems.
        resultsAdapter = new SiteResultsAdapter(getContext(), sites, this);

        resultsList.setAdapter(resultsAdapter);


        // Fills the list as soon as the view exists; onResume calls it again so returning to the
        // screen shows the current cache.
        applyFilter(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_results, container, false);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("onPause()");

        WhiteLabelMainActivity activity = (WhiteLabelMainActivity) this.activity;
        if (activity != null) {
            final Bundle arguments = getArguments();
            final boolean isFullscreen =
                    (arguments != null ? arguments : new Bundle()).getBoolean(IS_FULL_SCREEN);
            // Re-entered on pause so the full-screen state holds for the screen that comes next.
            if (isFullscreen) {
                UiHelper.enterFullScreen(activity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume()");

        applyFilter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy()");
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public ContextHelper getActionBarHelper() {
        // This screen supplies no action bar helper.
        return null;
    }

    /**
     * With cached sites and no query, the cache is sent to filterListener and the adapter and the
     * list scrolls to the top. With a query, an SDK search runs. An empty cache always searches
     * with null text and ignores the query, e.g. applyFilter("wash") on an empty cache calls
     * searchSites(null).
     */
    public void applyFilter(String query) {
        this.sites  = getWhiteLabelApplication().appCache.getSites();
        if(sites.isEmpty()) {
            searchSites(null);
        } else {
            if(!StringUtils.isEmpty(query)) {
                searchSites(query);
            } else {
                ((SiteFilterHandler) filterListener).onSitesFiltered(sites);
                resultsAdapter.setItems(sites);
                resultsList.scrollToPosition(0);
            }
        }
    }



    public void searchSites(@Nullable String key) {
        Timber.d("Executing site filtering search");
        // The analytics search event is logged only for a non-empty search text.
        if(!StringUtils.isEmpty(key)) {
            getWhiteLabelApplication().appEvents.logActionWithParams(AnalyticsTracker.AnalyticsEvent.SEARCH, key);
        }

        final Search.Builder builder = new Search.Builder();
        builder.addType(SearchResourceTypes.siteType());
        // Searches for sites only, around the application's last location and within the distance
        // from the cached settings; the text may be null.
        builder.setLocation(getWhiteLabelApplication().getLastLocation());
        builder.setDistance(getWhiteLabelApplication().appCache.getSettings().getDistance());
        builder.setSearchText(key);
        // Results arrive later through searchPresenter, not through this method's return.
        getPodifiSdk().search(searchPresenter, builder.build());
    }





}
