package app.screens;

import android.view.View;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.RewardCardViewPopulator;
import com.vallera.podifi.android.sdk.model.Offer;

public final class OfferDetailsClickListener implements View.OnClickListener {
	public final OfferDetailFragment.OfferSectionAdapter adapter;
	public final OfferDetailFragment fragment;
	public final RewardCardViewPopulator termsSection;
	public final Offer offer;

	public OfferDetailsClickListener(final OfferDetailFragment.OfferSectionAdapter adapter, final OfferDetailFragment fragment, final RewardCardViewPopulator termsSection, final Offer offer) {
		this.adapter = adapter;
		this.fragment = fragment;
		this.termsSection = termsSection;
		this.offer = offer;
	}

	@Override
	public final void onClick(final View view) {
		// Expands the terms only once. termsExpanded records that it is done, the full details show
		// with no line limit, the more button is hidden, and the click listener is removed.
		if (!this.fragment.termsExpanded) {
			this.termsSection.setMessageMaxLines(Integer.MAX_VALUE);
			this.termsSection.showMessage(this.offer.getTermsAndConditions().getDetails());
			this.fragment.termsExpanded = true;
			this.fragment.rootView.findViewById(R.id.card_resource_more_button).setVisibility(View.GONE);
			this.fragment.updateCardLayout();
			this.fragment.updateCardContent();
			this.termsSection.viewHolder.itemView.setOnClickListener(null);
		}
	}
}
