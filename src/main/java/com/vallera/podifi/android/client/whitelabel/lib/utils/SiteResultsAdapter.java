/*
 * Binds a list of sites into rows showing the name, address and distance, and starts a scanner for
 * a site when its row is tapped. Rows are inflated with small side margins. Each bind builds the
 * address from the site's address fields and gets the distance and its unit from LocationUtils.
 * The context must be a WhiteLabelMainActivity, because binding casts it to one. A tap reaches the
 * results fragment's parent through a weak reference, and setItems swaps the whole list.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.screens.SearchResultsFragment;
import app.screens.WelcomeFragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.sdk.model.Site;

import java.lang.ref.WeakReference;
import java.util.List;

public final class SiteResultsAdapter extends RecyclerView.Adapter {

    public static final class VenueViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView addressView;
        public TextView distanceView;

        public VenueViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.search_item_venue_name);
            addressView = itemView.findViewById(R.id.search_item_venue_address);
            distanceView = itemView.findViewById(R.id.search_item_venue_distance);
        }

    }
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * Replaced by setItems; bound positions index straight into it, so it has to hold every row
     * the view shows.
     */
    public List<Site> sites;
    public final WeakReference<SearchResultsFragment> fragmentRef;

    public SiteResultsAdapter(final Context context, final List<Site> sites, final SearchResultsFragment fragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sites = sites;

        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = inflater.inflate(R.layout.dialog_list_site_item, parent, false);
        // Inflating with the parent (not attached) gives the view RecyclerView layout params, so
        // the cast holds and the margins can be set.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();
        final int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_very_small);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        itemView.setLayoutParams(layoutParams);

        return new VenueViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VenueViewHolder venueHolder = (VenueViewHolder) holder;

        final Site site = sites.get(position);
        final String name = site.getName();

        // Address rule: "line one, city" when both are set, only the city when line one is
        // missing, and empty otherwise. For example, "Main St 1" and "Ghent" give "Main St 1,
        // Ghent". A line one without a city is not shown.
        String address = "";
        if (site.getAddress() != null) {
            if (site.getAddress().getAddressLineOne() != null && site.getAddress().getCity() != null) {
                address = site.getAddress().getAddressLineOne() + ", " + site.getAddress().getCity();
            } else if (site.getAddress().getCity() != null) {
                address = site.getAddress().getCity();
            }
        }
        venueHolder.nameView.setText(name);

        venueHolder.addressView.setText(address);

        WhiteLabelMainActivity mainActivity = (WhiteLabelMainActivity)context;
        String distance = LocationUtils.getDistanceFor(mainActivity.getWhiteLabelApplication(), site.getLocation());
        // A site with no known distance shows "0" followed by the unit.
        distance = distance != null ? distance : "0";
        venueHolder.distanceView.setText(distance+" "+LocationUtils.getDistanceUnit(mainActivity));

        venueHolder.itemView.setOnClickListener(v -> {
            WelcomeFragment fragment = null;
            // A tap does nothing unless the results fragment sits inside a WelcomeFragment.
            // Otherwise the scanner starts for the tapped site's UUID.
            if (fragmentRef.get().getParentFragment() instanceof WelcomeFragment) {
                fragment = (WelcomeFragment) fragmentRef.get().getParentFragment();
            } else {
                return;
            }

            fragment.startSpecificScanner(site.getUuid());
        });
    }

    @Override
    public final int getItemCount() {
        return sites.size();
    }


    /** Shows these sites instead. */
    public void setItems(final List<Site> items) {
        this.sites = items;
        // Every row is redrawn, because the old and new lists are not compared.
        notifyDataSetChanged();
    }
}
