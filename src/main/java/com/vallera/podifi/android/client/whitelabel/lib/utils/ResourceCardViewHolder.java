/*
 * Extends the loyalty holder with the remaining views of a list card, so one holder serves both
 * the loyalty binder, through the inherited fields, and the code that fills the card's texts,
 * picture and buttons. Every lookup happens once, in the constructor. A layout variant without one
 * of the ids leaves that field null, which is why hide checks for null on behalf of its callers.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.imocarwash.belux.R;

/**
 * A card of the paging lists (layout card_resource): title, subtitle, address, distance, expiry,
 * picture, points and stamp counters and the card's buttons.
 */
public final class ResourceCardViewHolder extends LoyaltyItemViewHolder {
    public final CardView card;
    public final ViewGroup infoLayout;
    public final TextView title;
    public final TextView subtitle;
    public final View siteDetails;
    public final TextView address;
    public final TextView distance;
    public final TextView expiry;
    public final TextView expiryLabel;
    public final ImageView resourceImage;
    public final TextView pointsLabel;
    public final TextView statusText;
    public final View rewardButton;
    public final View rewardBadge;
    public final View optInButton;
    public final View optInProgress;

    public ResourceCardViewHolder(View itemView) {
        // The superclass runs first and fills the inherited action button and counter fields from
        // this same item view.
        super(itemView);
        // Each field is final, so a view the inflated layout lacks stays null for as long as this
        // holder exists.
        card = itemView.findViewById(R.id.card_resource);
        infoLayout = itemView.findViewById(R.id.card_resource_tv_content_container);
        title = itemView.findViewById(R.id.card_resource_tv_title);
        subtitle = itemView.findViewById(R.id.card_resource_tv_subtitle);
        siteDetails = itemView.findViewById(R.id.card_resource_site_details);
        // The address shows in the view with the generic content id, next to the distance text.
        address = itemView.findViewById(R.id.card_resource_tv_content);
        distance = itemView.findViewById(R.id.card_resource_tv_content_distance);
        expiry = itemView.findViewById(R.id.card_resource_tv_validity);
        expiryLabel = itemView.findViewById(R.id.card_resource_tv_title_validity);
        resourceImage = itemView.findViewById(R.id.card_resource_iv);
        pointsLabel = itemView.findViewById(R.id.card_resource_points_label);
        statusText = itemView.findViewById(R.id.card_resource_status_text);
        rewardButton = itemView.findViewById(R.id.card_resource_reward_button);
        rewardBadge = itemView.findViewById(R.id.card_resource_reward_badge);
        optInButton = itemView.findViewById(R.id.card_resource_opt_in_button);
        optInProgress = itemView.findViewById(R.id.card_resource_opt_in_progress);
    }

    /** Hides a view of the card; views the layout does not have are skipped. */
    public void hide(View view) {
        if (view != null) {
            // GONE lets the view take no space, so its neighbours close the gap. RecyclerView
            // reuses holders, so a view hidden for one item stays hidden for the next until a
            // caller makes it visible again.
            view.setVisibility(View.GONE);
        }
    }
}
