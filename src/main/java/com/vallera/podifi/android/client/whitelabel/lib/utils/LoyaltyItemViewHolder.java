/*
 * Looks up the loyalty-related views of one card item view once, so a binder can fill the action
 * button and the stamp and points counters without searching the view tree on every bind.
 * ResourceCardViewHolder extends this holder and adds the card's other views.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.imocarwash.belux.R;

/**
 * The views of a loyalty or offer card that {@link LoyaltyItemBinder} binds: the save/delete
 * button, the stamp counter and the points counter.
 */
public class LoyaltyItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * findViewById gives null when the inflated layout has no view with the id, so any of these
     * final fields can stay null for the holder's whole life.
     */
    public final FloatingActionButton actionButton;
    public final View stampContainer;
    public final TextView stampCountText;
    public final TextView stampTotalText;
    public final View pointsContainer;
    public final View pointsIcon;
    public final TextView pointsText;

    public LoyaltyItemViewHolder(View itemView) {
        // ViewHolder keeps the item view; RecyclerView reuses this holder for other items, so
        // these fields always point into the same item view.
        super(itemView);
        actionButton = itemView.findViewById(R.id.card_resource_content_fab);
        stampContainer = itemView.findViewById(R.id.card_resource_stampcounter_container);
        stampCountText = itemView.findViewById(R.id.card_resource_stampcounter_count);
        stampTotalText = itemView.findViewById(R.id.card_resource_stampcounter_total);
        pointsContainer = itemView.findViewById(R.id.card_resource_pointcounter_container);
        pointsIcon = itemView.findViewById(R.id.card_resource_pointcounter_icon);
        pointsText = itemView.findViewById(R.id.card_resource_pointcounter_count);
    }
}
