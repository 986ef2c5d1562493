/*
 * Caches the views of a resource card row, such as title, subtitle, content, image, validity
 * texts, verify controls, more button, extra content and separator. The constructor also tints the
 * validity texts and the separator from the theme's secondary text color. Adapter code reads the
 * public fields to bind data and can collapse any view with hide.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;

public final class ResourceViewHolder extends RecyclerView.ViewHolder {

    public TextView subtitle;
    public TextView title;
    public View pullTab;
    public ViewGroup fabContainer;
    public ViewGroup contentContainer;
    public TextView contentText;
    public ImageView image;
    public TextView validityText;
    public TextView titleValidityText;
    public Button verifyButton;
    public View verifyContainer;
    public TextView moreButton;
    public TextView supportTitle;
    public TextView supportText;
    public RelativeLayout extraContent;
    public CardView detailCard;
    public View separator;

    /**
     * Every lookup runs once per holder. A layout without one of these ids leaves that field null.
     */
    public ResourceViewHolder(final View itemView) {
        super(itemView);
        detailCard = itemView.findViewById(R.id.detail_card_resource);

        itemView.findViewById(R.id.card_resource_content);

        supportTitle = itemView.findViewById(R.id.card_resource_tv_content_support_title);
        supportText = itemView.findViewById(R.id.card_resource_tv_content_support);

        subtitle = itemView.findViewById(R.id.card_resource_tv_subtitle);

        title = itemView.findViewById(R.id.card_resource_tv_title);
        pullTab = itemView.findViewById(R.id.pull_tab);

        fabContainer = itemView.findViewById(R.id.card_resource_content_fab_container);

        contentContainer = itemView.findViewById(R.id.card_resource_tv_content_container);
        contentText = itemView.findViewById(R.id.card_resource_tv_content);

        image = itemView.findViewById(R.id.card_resource_iv);

        validityText = itemView.findViewById(R.id.card_resource_tv_validity);
        titleValidityText = itemView.findViewById(R.id.card_resource_tv_title_validity);

        verifyButton = itemView.findViewById(R.id.verify_user);
        verifyContainer = itemView.findViewById(R.id.verify_user_container);

        moreButton = itemView.findViewById(R.id.card_resource_more_button);

        extraContent = itemView.findViewById(R.id.card_resource_extra_content);

        separator = itemView.findViewById(R.id.detail_separator);

        // The alpha of 204 is 80 percent of 255. The secondary text color keeps its RGB and is
        // drawn 80 percent opaque on the validity text.
        Context context = validityText.getContext();
        ThemeHolder themeHolder = ThemeHolder.getThemeHolder(context);
        ThemeHolder.ThemeColor themeColor = ThemeHolder.ThemeColor.textSecondary;
        int color = themeHolder.getColour(themeColor);
        validityText.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(color, 204));

        context = validityText.getContext();
        themeHolder = ThemeHolder.getThemeHolder(context);
        color = themeHolder.getColour(themeColor);
        // The title's validity text gets the same 80 percent tint as the validity text above it.
        titleValidityText.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(color, 204));

        context = validityText.getContext();
        themeHolder = ThemeHolder.getThemeHolder(context);
        color = themeHolder.getColour(themeColor);
        // An alpha of 51 is 20 percent of 255, so the separator is a faint line in the same color.
        // This line and the tints above need the validity text and the separator to exist in the
        // layout, or the constructor throws.
        separator.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(color, 51));
    }

    /**
     * GONE removes the view from layout so it takes no space, unlike INVISIBLE. The view is
     * returned so the call can be chained.
     */
    public final View hide(View view) {
        view.setVisibility(View.GONE);
        return view;
    }
}
