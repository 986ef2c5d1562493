/*
 * Holds the views of one card list item, looked up once when the holder is created so binding code
 * can set text, images and visibility without searching the layout again. hideView collapses any
 * view it is given.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.imocarwash.belux.R;

/**
 * View holder for card elements.
 *
 */
public final class CardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each field is filled in the constructor and stays null when the inflated layout has no view
     * with that id, because findViewById returns null in that case.
     */
    public CardView card;
    public View cardContent;
    public TextView subtitleText;
    /**
     * Stamp progress uses two text views, this count and stampCounterTotal, inside
     * stampCounterContainer.
     */
    public TextView stampCounterCount;
    public TextView titleText;
    public ViewGroup stampCounterContainer;
    public ViewGroup textContentContainer;
    public FloatingActionButton contentFab;
    public TextView contentDistanceText;
    public TextView contentText;
    public ImageView resourceImage;
    public TextView stampCounterTotal;
    /**
     * Two validity views exist: this one and titleValidityText, which has an id tied to the title
     * area.
     */
    public TextView validityText;
    public TextView titleValidityText;
    /**
     * Containers rather than their buttons are kept, so callers can show or hide a whole action
     * block.
     */
    public View saveToWalletContainer;
    public View verifyUserContainer;
    /**
     * Point progress is a container with an icon and a count.
     */
    public ViewGroup pointCounterContainer;
    public View pointCounterIcon;
    public TextView pointCounterCount;

    public CardViewHolder(final View view) {
        super(view);

        // Cache all of the View references that we care about
        card = view.findViewById(R.id.card_resource);
        cardContent = view.findViewById(R.id.card_resource_content);
        subtitleText = view.findViewById(R.id.card_resource_tv_subtitle);
        stampCounterCount = view.findViewById(R.id.card_resource_stampcounter_count);
        titleText = view.findViewById(R.id.card_resource_tv_title);
        stampCounterContainer = view.findViewById(R.id.card_resource_stampcounter_container);
        ViewGroup contentFabContainer = view.findViewById(R.id.card_resource_content_fab_container);
        textContentContainer = view.findViewById(R.id.card_resource_tv_content_container);
        contentFab = view.findViewById(R.id.card_resource_content_fab);
        contentDistanceText = view.findViewById(R.id.card_resource_tv_content_distance);
        contentText = view.findViewById(R.id.card_resource_tv_content);
        resourceImage = view.findViewById(R.id.card_resource_iv);
        stampCounterTotal = view.findViewById(R.id.card_resource_stampcounter_total);
        validityText = view.findViewById(R.id.card_resource_tv_validity);
        titleValidityText = view.findViewById(R.id.card_resource_tv_title_validity);
        Button saveToWalletButton = view.findViewById(R.id.save_to_wallet);
        saveToWalletContainer = view.findViewById(R.id.save_to_wallet_container);
        Button verifyUserButton = view.findViewById(R.id.verify_user);
        verifyUserContainer = view.findViewById(R.id.verify_user_container);
        pointCounterContainer = view.findViewById(R.id.card_resource_pointcounter_container);
        pointCounterIcon = view.findViewById(R.id.card_resource_pointcounter_icon);
        pointCounterCount = view.findViewById(R.id.card_resource_pointcounter_count);
    }

    /**
     * GONE takes the view out of layout entirely, so siblings move into its space, unlike
     * INVISIBLE which keeps the space.
     */
    public final void hideView(View view) {
        view.setVisibility(View.GONE);
    }
}
