/*
 * Holds the views of one site list row and themes them once at creation. Every colour derives from
 * the theme's secondary text colour, and the alpha changes between views so the title stands out
 * and the background is faint.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.ThemedTextView;

import androidx.core.graphics.ColorUtils;

/**
 * View holder for site list elements.
 *
 */
public final class SiteViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public RelativeLayout cardLayout;
    public ImageView resourceImage;
    public ThemedTextView titleText;
    public ThemedTextView distanceText;
    public ThemedTextView addressText;
    public View separator;

    public SiteViewHolder(final View itemView) {
        super(itemView);

        this.itemView = itemView;
        cardLayout = itemView.findViewById(R.id.site_detail_card);
        resourceImage = itemView.findViewById(R.id.card_resource_iv);
        titleText = itemView.findViewById(R.id.site_title_text);
        distanceText = itemView.findViewById(R.id.site_distance_text);
        addressText = itemView.findViewById(R.id.site_address_text);
        separator = itemView.findViewById(R.id.site_cell_separator);

        ThemeHolder.Companion dialogThemeProvider = ThemeHolder.Companion;
        // Title gets the secondary text colour at the theme's own alpha.
        titleText.setTextColor(dialogThemeProvider.getThemeHolder(titleText.getContext()).getColour(ThemeHolder.ThemeColor.textSecondary));
        // Alpha is out of 255, so 204 gives about 80% opacity for address and distance text.
        addressText.setTextColor(ColorUtils.setAlphaComponent(dialogThemeProvider.getThemeHolder(distanceText.getContext()).getColour(ThemeHolder.ThemeColor.textSecondary), 204));
        distanceText.setTextColor(ColorUtils.setAlphaComponent(dialogThemeProvider.getThemeHolder(distanceText.getContext()).getColour(ThemeHolder.ThemeColor.textSecondary), 204));
        // 51 of 255 gives the separator about 20% opacity.
        separator.setBackgroundColor(ColorUtils.setAlphaComponent(dialogThemeProvider.getThemeHolder(separator.getContext()).getColour(ThemeHolder.ThemeColor.textSecondary), 51));
        // 26 of 255 tints the whole row at about 10% opacity.
        this.itemView.setBackgroundColor(ColorUtils.setAlphaComponent(dialogThemeProvider.getThemeHolder(this.itemView.getContext()).getColour(ThemeHolder.ThemeColor.textSecondary), 26));

    }
}
