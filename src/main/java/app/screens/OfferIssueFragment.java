/*
 * Base screen for offers and loyalty schemes that can be saved to, or removed from, the wallet
 * through the SDK. issueItem starts a save, and the issuing flag makes it ignore further calls
 * until an outcome is known. Three listeners built in onCreate receive the SDK replies; each hides
 * progress, clears its flags and shows a message for each handled result type. On success each
 * also updates the app cache, the options menu, the my-stuff count when enabled, and analytics,
 * and calls the subclass hook onItemIssued or onItemDeleted. onCreate must run before issueItem so
 * the listeners exist when a request is sent.
 */
package app.screens;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;
import com.vallera.podifi.android.client.whitelabel.lib.utils.FragmentMessageListener;
import com.vallera.podifi.android.sdk.PodifiSdk;
import com.vallera.podifi.android.sdk.message.DeleteOfferMessage;
import com.vallera.podifi.android.sdk.message.IssueLoyaltySchemeMessage;
import com.vallera.podifi.android.sdk.message.IssueOfferMessage;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.Offer;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

public abstract class OfferIssueFragment extends BaseFragment {
   /**
    * Receives DeleteOfferMessage replies; set in onCreate and null before it.
    */
   public FragmentMessageListener offerCallback;
   /**
    * Receives the IssueOfferMessage replies to issueOffer.
    */
   public FragmentMessageListener offerIssueCallback;
   /**
    * Receives the IssueLoyaltySchemeMessage replies to issueLoyaltyScheme.
    */
   public FragmentMessageListener loyaltySchemeCallback;
   /**
    * Set when issueItem accepts a card. A callback, onCreate or onResume sets it back to false.
    */
   public boolean issuing;
   /** True while a delete the card binder started is on its way to the server. */
   public boolean isDeleting;

   public OfferIssueFragment() {
   }

   /**
    * Calls are ignored while issuing is true. The flag is cleared again for a null card, a card
    * that is not sent, when no consumer is logged in, or when a result callback runs.
    */
   public final void issueItem(DisplayableCard card) {
      Timber.d("Executing issue for item: %s", new Object[]{card});
      // This is logged before the issuing check, so a tap that is then ignored still counts as a
      // save action.
      this.getWhiteLabelApplication().appEvents.logAction(AnalyticsTracker.AnalyticsEvent.RESOURCE_SAVE, card);
      if(!this.issuing) {
         this.issuing = true;
         if(card != null) {
            // Offers are sent whatever their issued state; loyalty schemes are sent only when not
            // yet issued.
            if(card.isOffer()) {
               Offer offer = (Offer)card.item;
               // onIssueStarted runs before the login check, so it fires even when the user is not
               // logged in; it is empty here and subclasses may override it.
               this.onIssueStarted(DisplayableCard.from(offer));
               // Without a consumer nothing is sent, so the flag is cleared here and the
               // not-logged-in dialog is shown instead.
               if(this.getWhiteLabelApplication().getConsumer() == null) {
                  this.issuing = false;
                  this.showNotLoggedIn(DisplayableCard.from(offer));
               } else {
                  // The flag stays set until offerIssueCallback handles the reply.
                  this.showSpinner();
                  this.getPodifiSdk().issueOffer(this.offerIssueCallback, offer);
               }
            } else if(card.isLoyaltyScheme() && !card.isIssued()) {
               LoyaltyScheme scheme = (LoyaltyScheme)card.item;
               this.onIssueStarted(DisplayableCard.from(scheme));
               if(this.getWhiteLabelApplication().getConsumer() == null) {
                  this.issuing = false;
                  this.showNotLoggedIn(DisplayableCard.from(scheme));
               } else if(!card.isIssued()) {
                  this.showSpinner();
                  // loyaltySchemeCallback clears the flag when the reply arrives.
                  this.getPodifiSdk().issueLoyaltyScheme(this.loyaltySchemeCallback, scheme);
               }
            } else {
               // An issued scheme or another kind of card sends nothing, so no callback clears the flag.
               this.issuing = false;
            }
         } else {
            this.issuing = false;
         }

      }
   }

   /**
    * Ignores the card and opens the not-logged-in dialog through the activity's navigator; this
    * assumes the host activity is a WhiteLabelMainActivity.
    */
   public void showNotLoggedIn(DisplayableCard card) {
      ((WhiteLabelMainActivity)this.activity).screenNavigator.showNotLoggedInDialog();
   }

   /**
    * Called after a successful issue, once the wallet cache and the options menu have been
    * updated.
    */
   public abstract void onItemIssued(DisplayableCard card);

   /**
    * Called after a successful delete, once the cached list has been rewritten; removeItem also
    * calls it directly.
    */
   public abstract void onItemDeleted(DisplayableCard card);

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.issuing = false;
      // hideProgress and the flag reset run before the switch, so every reply type ends the issue,
      // including types the default case ignores.
      this.loyaltySchemeCallback = new FragmentMessageListener(this) {
         @Override
         public final void handleMessage(Object result) {
            IssueLoyaltySchemeMessage message = (IssueLoyaltySchemeMessage)result;
            Timber.d("Opt in result:" + message.getType(), new Object[0]);
            OfferIssueFragment.this.hideProgress();
            OfferIssueFragment.this.issuing = false;
            switch(message.getType()) {
            case FAILED:
               AlertUtils.showErrorMessage(R.string.EE_OFFER_DETAIL_ISSUE_FAILED, message, OfferIssueFragment.this.getContext());
               break;
            case FAILED_ALREADY_EXISTS:
               AlertUtils.showErrorMessage(R.string.EE_OFFER_DETAIL_ISSUE_FAILED_ALREADY_EXISTS, message, OfferIssueFragment.this.getContext());
               break;
            case FAILED_NO_CONNECTION:
               AlertUtils.showErrorMessage(R.string.EE_OFFER_DETAIL_ISSUE_FAILED_NO_CONNECTION, message, OfferIssueFragment.this.getContext());
               break;
            // On success a card built from the reply's scheme goes into the wallet cache and the
            // menu is rebuilt. The subclass then gets a second card built from the same scheme,
            // the count rises by 1 when enabled, and the current view gives haptic feedback.
            case SUCCESS:
               UiHelper.showMessageResource(R.string.EE_OFFER_DETAIL_ISSUE_SUCCESS, OfferIssueFragment.this.getContext());
               (OfferIssueFragment.this.getWhiteLabelApplication()).appCache.addWalletItem(DisplayableCard.from(message.getLoyaltyScheme()));
               ((WhiteLabelMainActivity)OfferIssueFragment.this.activity).supportInvalidateOptionsMenu();
               DisplayableCard issued;
               OfferIssueFragment.this.onItemIssued(issued = DisplayableCard.from(message.getLoyaltyScheme()));
               if((OfferIssueFragment.this.getWhiteLabelApplication()).settings.isMyStuffCountEnabled()) {
                  (OfferIssueFragment.this.getWhiteLabelApplication()).changeMyStuffCount(1);
               }

               ((WhiteLabelMainActivity)OfferIssueFragment.this.activity).getCurrentView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
               (OfferIssueFragment.this.getWhiteLabelApplication()).appEvents.logAction(AnalyticsTracker.AnalyticsEvent.RESOURCE_SAVED, issued);
               break;
            default:
               break;
            }
         }
      };
      // Follows the same flow as the loyalty callback, but also stops refreshing and handles
      // not-found and unauthorized replies; FAILED_ALREADY_ISSUED reuses the already-exists
      // message.
      this.offerIssueCallback = new FragmentMessageListener(this) {
         @Override
         public final void handleMessage(Object result) {
            IssueOfferMessage message = (IssueOfferMessage)result;
            Timber.d("Issue result:" + message.getType(), new Object[0]);
            OfferIssueFragment.this.stopRefreshing();
            OfferIssueFragment.this.hideProgress();
            OfferIssueFragment.this.issuing = false;
            switch(message.getType()) {
            case FAILED:
               AlertUtils.showErrorMessage(R.string.EE_OFFER_DETAIL_ISSUE_FAILED, message, OfferIssueFragment.this.getContext());
               break;
            case FAILED_ALREADY_ISSUED:
               AlertUtils.showErrorMessage(R.string.EE_OFFER_DETAIL_ISSUE_FAILED_ALREADY_EXISTS, message, OfferIssueFragment.this.getContext());
               break;
            case FAILED_NO_CONNECTION:
               AlertUtils.showErrorMessage(R.string.EE_OFFER_DETAIL_ISSUE_FAILED_NO_CONNECTION, message, OfferIssueFragment.this.getContext());
               break;
            case FAILED_NOT_FOUND:
               AlertUtils.showErrorMessage(R.string.EE_OFFER_DETAIL_ISSUE_FAILED_NOT_FOUND, message, OfferIssueFragment.this.getContext());
               break;
            case FAILED_UNAUTHORIZED:
               AlertUtils.showErrorMessage(R.string.EE_OFFER_DETAIL_ISSUE_FAILED_UNAUTHORIZED, message, OfferIssueFragment.this.getContext());
               break;
            case SUCCESS:
               UiHelper.showMessageResource(R.string.EE_OFFER_DETAIL_ISSUE_SUCCESS, OfferIssueFragment.this.getContext());
               (OfferIssueFragment.this.getWhiteLabelApplication()).appCache.addWalletItem(DisplayableCard.from(message.getOffer()));
               ((WhiteLabelMainActivity)OfferIssueFragment.this.activity).supportInvalidateOptionsMenu();
               DisplayableCard issued;
               OfferIssueFragment.this.onItemIssued(issued = DisplayableCard.from(message.getOffer()));
               if((OfferIssueFragment.this.getWhiteLabelApplication()).settings.isMyStuffCountEnabled()) {
                  (OfferIssueFragment.this.getWhiteLabelApplication()).changeMyStuffCount(1);
               }

               ((WhiteLabelMainActivity)OfferIssueFragment.this.activity).getCurrentView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
               (OfferIssueFragment.this.getWhiteLabelApplication()).appEvents.logAction(AnalyticsTracker.AnalyticsEvent.RESOURCE_SAVED, issued);
               break;
            default:
               break;
            }
         }
      };
      // Unlike the issue callbacks, this one resets progress and flags at the end, after the
      // success or failure handling; result types other than the three tested show no message.
      this.offerCallback = new FragmentMessageListener(this) {
         @Override
         public final void handleMessage(Object result) {
            DeleteOfferMessage message = (DeleteOfferMessage)result;
            OfferIssueFragment.this.stopRefreshing();
            Timber.d("Delete result:" + message.getType(), new Object[0]);
            if(message.getType() == DeleteOfferMessage.Type.SUCCESS) {
               DisplayableCard removed = DisplayableCard.from(message.getOffer());
               UiHelper.showMessageResource(R.string.EE_OFFER_DETAIL_DELETE_SUCCESS, OfferIssueFragment.this.getContext());
               ((WhiteLabelMainActivity)OfferIssueFragment.this.activity).supportInvalidateOptionsMenu();
               AppCache cache = (OfferIssueFragment.this.getWhiteLabelApplication()).appCache;
               // The cache's lock is held across the copy, the removal and putList, so another
               // block synchronizing on the same cache cannot interleave with this rewrite of
               // list.mystuff.
               synchronized(cache) {
                  Timber.d("Trying to remove mystuff item: " + removed, new Object[0]);
                  ArrayList list = new ArrayList(cache.getWalletCards());
                  Timber.d("After removing mystuff size:" + list.size(), new Object[0]);
                  Iterator iterator = list.iterator();
                  // Only the first card for which matches returns true is removed. For example,
                  // [X, Y, Y] where Y matches becomes [X, Y].
                  while(iterator.hasNext()) {
                     DisplayableCard item = (DisplayableCard)iterator.next();
                     boolean same = item.matches(removed);
                     Timber.d("Comparison: " + item + " isSame:" + same, new Object[0]);
                     if(same) {
                        iterator.remove();
                        break;
                     }
                  }
                  Timber.d("After removing mystuff size:" + list.size(), new Object[0]);
                  cache.putList("list.mystuff", list);
               }

               DisplayableCard deleted;
               // The subclass receives a new card built from the reply's offer, not the one used
               // for matching; the count then drops by 1 when enabled.
               OfferIssueFragment.this.onItemDeleted(deleted = DisplayableCard.from(message.getOffer()));
               if((OfferIssueFragment.this.getWhiteLabelApplication()).settings.isMyStuffCountEnabled()) {
                  (OfferIssueFragment.this.getWhiteLabelApplication()).changeMyStuffCount(-1);
               }

               (OfferIssueFragment.this.getWhiteLabelApplication()).appEvents.logAction(AnalyticsTracker.AnalyticsEvent.RESOURCE_DELETED, deleted);
               ((WhiteLabelMainActivity)OfferIssueFragment.this.activity).getCurrentView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if(message.getType() == DeleteOfferMessage.Type.FAILED_NO_CONNECTION) {
               UiHelper.showMessageResource(R.string.EE_OFFER_DETAIL_DELETE_FAILED_NO_CONNECTION, OfferIssueFragment.this.getContext());
            } else if(message.getType() == DeleteOfferMessage.Type.FAILED) {
               UiHelper.showMessageResource(R.string.EE_OFFER_DETAIL_DELETE_FAILED, OfferIssueFragment.this.getContext());
            }
            // These resets run for every result type, success included.
            OfferIssueFragment.this.hideProgress();
            OfferIssueFragment.this.issuing = false;
            OfferIssueFragment.this.isDeleting = false;
         }
      };
   }

   /** The card binder's save button: issues the card to the wallet. */
   public void optIn(Object item) {
      // Any item is wrapped with DisplayableCard.from and goes through the same issuing guard as
      // issueItem.
      issueItem(DisplayableCard.from(item));
   }

   /** Takes a card off the list (the binder calls it before the server delete is sent). */
   public void removeItem(Object item) {
      // Only the subclass hook runs; no SDK call or cache change happens here.
      onItemDeleted(DisplayableCard.from(item));
   }

   /** The SDK, under the name the card binder uses. */
   public PodifiSdk getClient() {
      return getPodifiSdk();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Clearing issuing on resume lets a new issue start even if the reply to an earlier one has
      // not arrived.
      this.issuing = false;
   }

   /**
    * Empty hook that issueItem calls before its login check.
    */
   public void onIssueStarted(DisplayableCard card) {
   }

   public void onIssuePending(DisplayableCard card) {
   }
}
