package app.screens;

import android.view.View;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.RewardCardViewPopulator;
import com.vallera.podifi.android.sdk.model.Offer;

public final class OfferDetailsClickListener implements View.OnClickListener {
	public final OfferDetailFragment.OfferSectionAdapter holder;
	public final OfferDetailFragment card;
	public final RewardCardViewPopulator termsSection;
	public final Offer offer;

	public OfferDetailsClickListener(final OfferDetailFragment.OfferSectionAdapter holder, final OfferDetailFragment card, final RewardCardViewPopulator termsSection, final Offer offer) {
		this.holder = holder;
		this.card = card;
		this.termsSection = termsSection;
		this.offer = offer;
	}

	@Override
	public final void onClick(final View view) {
		// Expands the terms only once. refreshing2 records that it is done, the full details show
		// with no line limit, the more button is hidden (8 is View.GONE), and the click listener
		// is removed.
		if (!this.card.refreshing2) {
			this.termsSection.setMessageMaxLines(Integer.MAX_VALUE);
			this.termsSection.showMessage(this.offer.getTermsAndConditions().getDetails());
			this.card.refreshing2 = true;
			this.card.rootView.findViewById(R.id.card_resource_more_button).setVisibility(8);
			this.card.updateCardLayout();
			this.card.updateCardContent();
			this.termsSection.viewHolder.itemView.setOnClickListener(null);
		}
	}
}
