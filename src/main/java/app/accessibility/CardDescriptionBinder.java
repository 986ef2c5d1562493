/*
 * Builds spoken descriptions for card views and controls which parts of the screen a screen reader
 * can reach. bind forwards to updateContentDescription, which picks one text and writes it to the
 * view. The text depends on whether the card is in the wallet, whether it is a non-reward offer or
 * a loyalty scheme, and that scheme's type and collection type. The stored Context serves every
 * string lookup and the accessibility service query, so those calls need it to be non-null.
 * hideMainContent stays in effect until showMainContent is called for the same activity.
 */
package app.accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StampCollectionState;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.podifi.android.sdk.model.LoyaltySchemeCollectionType;
import com.vallera.podifi.android.sdk.model.Offer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import checks.Preconditions;

public final class CardDescriptionBinder implements CardRenderer
{
    /**
     * Source of every string resource and of the accessibility manager lookup.
     */
    public final Context context;

	public CardDescriptionBinder(Context context, int variant)
	{
        // Only variant 1 checks the context for null.
        if (variant != 1) {
            this.context = context;
            return;
        }
        Preconditions.checkParameterNotNull(context, "ctx");
        this.context = context;
	}

    /**
     * A null view is ignored, and returning this lets calls be chained.
     */
    public final CardDescriptionBinder markAsImportantForAccessibility(View view) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        return this;
    }

    @Override
    public final Object buildRenderer() {
        // Hands the stored context to RendererFactory and returns whatever it builds.
        return RendererFactory.create(context);
    }

    /**
     * True only when at least one enabled service gives spoken feedback; services with only other
     * feedback types do not count.
     */
    public final boolean isAccessibilityServiceEnabled() {
        Object systemService = this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // getSystemService may return null or another type, and anything that is not an
        // AccessibilityManager yields false.
        AccessibilityManager accessibilityManager = systemService instanceof AccessibilityManager ? (AccessibilityManager) systemService : null;

        if (accessibilityManager != null) {
            List<AccessibilityServiceInfo> enabledServiceInfoList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);

            // A null service list is treated as empty, so it also gives false.
            if (!(enabledServiceInfoList==null
                    ? Collections.emptyList()
                    : enabledServiceInfoList).isEmpty())
                return true;
        }
        return false;
    }

    /**
     * Dialogs are skipped only while a test harness or a monkey drives the app.
     */
    @Override
    public final boolean shouldSkipDialogs() {
        return ActivityManager.isRunningInTestHarness() || ActivityManager.isUserAMonkey();
    }

    /**
     * Screen readers skip the main content and everything in it, so they read only the dialog on
     * top; showMainContent lets them read it again.
     */
    @Override
    public final void hideMainContent(WhiteLabelMainActivity activity) {
        activity.getMainView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    @Override
    public final void showMainContent(WhiteLabelMainActivity activity) {
        activity.getMainView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    @Override
    public final void bind(View view, DisplayableCard card, boolean isLoggedIn) {
        updateContentDescription(view, card, isLoggedIn);
    }

    public final void updateContentDescription(View view, DisplayableCard displayable, boolean isLoggedIn)
    {
        // Both the view and the card must be non-null; the context is not rechecked here.
        Preconditions.checkParameterNotNull(view, "view");
        Preconditions.checkParameterNotNull(displayable, "displayable");

        StringBuilder contentDescription = new StringBuilder();

        // Wallet cards describe removal or their balance, while cards outside the wallet describe
        // saving.
        if (displayable.isInWallet()) {
            // The cast to Offer is reached only after isOffer succeeds, and reward offers fall
            // through with no text.
            if (displayable.isOffer()
                       && !((Offer) displayable.item)
                           .isRewardOffer())
            {
                // Formats the remove-from-wallet string with the card name as its only argument;
                // Arrays.copyOf keeps the one-element array as it is.
                String contentDesc = String.format(StringUtils.getString(context, R.string.EE_AH_REMOVE_FROM_WALLET), Arrays.copyOf(new Object[]{displayable.getName()}, 1));
                Preconditions.checkValueNotNull(contentDesc, "format(format, *args)");
                contentDescription.append(contentDesc);
            }
            else if (displayable.isLoyaltyScheme())
            {
                LoyaltyScheme loyaltyScheme = (LoyaltyScheme) displayable.item;
                if (loyaltyScheme.getType() == LoyaltyScheme.Type.POINT)
                {
                    int pointsTotal;
                    String string;
                    LoyaltySchemeBalance balance = ((LoyaltyScheme) displayable.item).getLoyaltyPoints();
                    // A missing balance counts as 0 points, which takes the plural string.
                    pointsTotal = balance != null ? balance.getPointsTotal() : 0;
                    // Only exactly 1 uses the singular word, so 0 or 5 points use the plural. For
                    // 5 the result is "5" followed directly by that word, because "%s%s" adds
                    // nothing between the two values.
                    if (pointsTotal == 1)
                        string = StringUtils.getString(context, R.string.EE_POINTS_CARD_POINT);
                    else
                        string = StringUtils.getString(context, R.string.EE_POINTS_CARD_POINTS);

                    String contentDesc = String.format("%s%s", Arrays.copyOf(new Object[]{
                            pointsTotal, string
                    }, 2));
                    Preconditions.checkValueNotNull(contentDesc, "format(format, *args)");
                    contentDescription.append(contentDesc);
                }
                else 
                if (loyaltyScheme.getCollectionType() != LoyaltySchemeCollectionType.SURPRISE) {
                    // StampCollectionState supplies the collected and total counts, which fill the
                    // stamps string's two placeholders in that order.
                    StampCollectionState stampState = StampCollectionState.from(loyaltyScheme);
                    String stampsText = String.format(StringUtils.getString(context, R.string.EE_AH_STAMPS_COLLECTED), Arrays.copyOf(new Object[]{
                            stampState.collectedCount, stampState.totalCount
                    }, 2));
                    Preconditions.checkValueNotNull(stampsText, "format(format, *args)");
                    contentDescription.append(stampsText);
                }
            }
        } else
        if ((displayable.isOffer()
                   && !((Offer) displayable.item)
                       .isRewardOffer())
                || displayable.isLoyaltyScheme())
        {
            String contentDesc = String.format(StringUtils.getString(context, R.string.EE_AH_SAVE_TO_WALLET), Arrays.copyOf(new Object[]{displayable.getName()}, 1));
            Preconditions.checkValueNotNull(contentDesc, "format(format, *args)");
            contentDescription.append(contentDesc);
            // A logged-out user also hears that login is required, joined to the save text by a
            // single space.
            if (!isLoggedIn) {
                contentDescription.append(" ");
                contentDescription.append(StringUtils.getString(context, R.string.EE_LOGIN_REQUIRED_TITLE));
            }
        }
        // An empty builder sets null rather than "", which clears any description set by an
        // earlier call.
        view.setContentDescription(contentDescription.length() > 0 ? contentDescription.toString() : null);
    }
}
