/*
 * Click handler reused by two adapters, with type choosing how target, data and viewHolder are
 * cast. Type 0 handles a hero tap in the feed. If the hero requires SMS or email verification that
 * the consumer has not completed, a verify dialog opens; otherwise the screen callbacks receive
 * the hero and its view. Any other type expands the terms text on a loyalty detail card a single
 * time.
 */
package app.screens;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.RewardCardViewPopulator;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import app.checks.NullChecks;
import app.navigation.NavigatorCallbacks;

import java.util.Objects;

public final class ItemClickListener implements View.OnClickListener {

    /**
     * Must agree with the runtime types of target, data and viewHolder, because onClick casts them
     * without checking.
     */
    public final int type;
    public final RecyclerView.Adapter target;
    public final Object data;
    public final Object viewHolder;

    public ItemClickListener(
            final RecyclerView.Adapter target,
            final Object data,
            final Object viewHolder,
            final int type
    ) {
        this.type = type;
        this.target = target;
        this.data = data;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(final View v) {
        switch (type) {
            case 0:
                FeedFragment.FeedAdapter feedAdapter = (FeedFragment.FeedAdapter) target;
                HeroImage hero = (HeroImage) data;
                FeedFragment.FeedAdapter.HeroViewHolder holder = (FeedFragment.FeedAdapter.HeroViewHolder) viewHolder;
                NullChecks.checkNotNullParameter(feedAdapter, "this$0");
                NullChecks.checkNotNullParameter(hero, "$hero");
                NullChecks.checkNotNullParameter(holder, "$holder");
                // The adapter holds its fragment through a weak reference; if the fragment has
                // been collected, the click does nothing.
                final FeedFragment fragment = feedAdapter.fragmentRef.get();
                if (fragment != null) {
                    View view = holder.heroView;
                    final Consumer consumer = fragment.getWhiteLabelApplication().getConsumer();
                    // SMS is checked before email, and a missing consumer counts as unverified.
                    // With no consumer, any hero that requires verification opens the dialog
                    // instead of reaching the callbacks.
                    if (hero.getVerificationMethod() == HeroImage.HeroVerificationMethod.SMS && (
                            consumer == null || !consumer.getSmsVerified())) {
                        // The first argument chooses the dialog kind: false in this SMS branch and
                        // true in the email branch below.
                        UiHelper.showVerifyDialog(false,
                                (NavigatorCallbacks) fragment.getScreenCallbacks(),
                                fragment.getWhiteLabelApplication(),
                                fragment,
                                fragment.getPodifiSdk(),
                                fragment.verificationCallback);
                    } else if (hero.getVerificationMethod() == HeroImage.HeroVerificationMethod.EMAIL && (
                            consumer == null || !consumer.getEmailVerified())) {
                        UiHelper.showVerifyDialog(true,
                                (NavigatorCallbacks) fragment.getScreenCallbacks(),
                                fragment.getWhiteLabelApplication(),
                                fragment,
                                fragment.getPodifiSdk(),
                                fragment.verificationCallback);
                    } else {
                        ((HeroImagesFragment.OnHeroClickListener) fragment.getScreenCallbacks())
                                .onHeroClicked(hero,
                                        view);
                    }
                }
                return;
            default:
                // In this branch, data carries the LoyaltyDetailFragment and viewHolder carries
                // the RewardCardViewPopulator that draws the terms card.
                LoyaltyDetailFragment.SectionAdapter sectionAdapter = (LoyaltyDetailFragment.SectionAdapter) target;
                LoyaltyDetailFragment detailFragment = (LoyaltyDetailFragment) data;
                RewardCardViewPopulator rewardCardViewPopulator = (RewardCardViewPopulator) viewHolder;
                Objects.requireNonNull(sectionAdapter);
                // The terms expand only once. After termsExpanded is set, the more button is
                // hidden, the click listener is removed and later clicks return
                // early. Integer.MAX_VALUE lifts the line limit.
                if (!detailFragment.termsExpanded) {
                    rewardCardViewPopulator.setMessageMaxLines(
                            Integer.MAX_VALUE);
                    // The full terms details replace the shortened message once the line limit has
                    // been lifted.
                    rewardCardViewPopulator.showMessage(
                            ((LoyaltyScheme) detailFragment.displayable.item).getTermsAndConditions().getDetails());
                    detailFragment.termsExpanded = true;
                    // findViewById searches the whole list, so the first view with this id is the
                    // one hidden.
                    detailFragment.recyclerView.findViewById(R.id.card_resource_more_button).setVisibility(View.GONE);
                    // Both are recomputed after the text grows, so the footer and the content
                    // width follow the taller card.
                    detailFragment.adjustFooterHeight();
                    detailFragment.fillContentWidth();
                    rewardCardViewPopulator.viewHolder.moreButton.setOnClickListener(null);
                    return;
                }
                return;
        }
    }
}
