/*
 * Shows one loyalty scheme as a vertical list of sections (barcode, stamps, map, description and
 * terms, nearby stores, save-to-pay, membership number and photo, imagery), and collects rewards
 * from it. getItems turns the current card, the wallet state and the configuration preferences
 * into an ordered list of SectionItem type codes. LoyaltySectionAdapter maps each code to a view
 * holder and binds it from the fragment's displayable. A stamp tap goes from LoyaltyStampView to
 * onStampCollected, then through the host Listener and CollectCallback to the SDK. The SDK's
 * answer reaches collectListener, which on success rebuilds the scheme with the tier's points
 * taken off and stores it in the app cache. walletListener is registered in onResume and removed
 * in onPause, and the map view's lifecycle calls are forwarded from the fragment's own.
 */
package app.screens

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.MapView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.AppCache.AppStateListener
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.MapSetupCallback
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.CardArguments
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.client.whitelabel.lib.utils.FragmentMessageListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageViewHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceCardBinder
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceViewHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.SiteCardBinder
import com.vallera.podifi.android.client.whitelabel.lib.utils.SiteViewHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.StampCalculation
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.sdk.message.CollectLoyaltyRewardMessage
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.LoyaltySchemeCollectionType
import com.vallera.podifi.android.sdk.model.RewardTier
import com.vallera.podifi.android.sdk.model.Site

import loyalty.LoyaltyStampView
import loyalty.Stamp
import loyalty.StampGridAdapter
import app.navigation.NavigatorCallbacks
import app.ui.content.DetailViewHolderFactory
import app.ui.content.SpacingItemDecoration
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import imaging.ImageCardBinder
import listeners.ImageClickListener
import com.google.android.gms.maps.model.RuntimeRemoteException
import sections.SectionTypes

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashMap
import timber.log.Timber

/**
 * Implementing LoyaltyStampView.ActionHandler lets the stamp grid call onStampCollected on this
 * fragment; the stamp binder hands the fragment over as a WeakReference.
 */
class LoyaltyDetailFragment : BaseDetailFragment<LoyaltyDetailFragment.SectionItem>(), LoyaltyStampView.ActionHandler {
    /**
     * Set in onCreate by casting screenCallbacks, so the host callbacks must implement
     * LoyaltyTrailMapView.Navigator. It is passed to the map view only when the map holder is
     * first created.
     */
    var navigator: LoyaltyTrailMapView.Navigator? = null
    /**
     * The card on screen. Most methods dereference it with !!, so it must be non-null from
     * onCreate on. onCreate reads it from the arguments only when it is still null, so a value
     * assigned before onCreate wins. onResume and onCardUpdated replace it but keep its
     * displaySite.
     */
    @JvmField var displayable: DisplayableCard? = null
    /**
     * Created empty in onCreate, cleared in onResume and refilled by every getItems call. The
     * adapter reads its size to pick the header wording and to place site separators.
     */
    var nearbySites: ArrayList<DisplayableCard>? = null
    /**
     * The one map holder shared by every map row. onCreateViewHolder creates it on first use and
     * reuses it afterwards; onDestroy tears it down and sets it back to null.
     */
    var mapHolder: MapHolder? = null
    /**
     * Reset to false on every onResume.
     */
    @JvmField var termsExpanded: Boolean = false
    /**
     * Copied from the display attributes in onCreate. getItems adds the nearest-store header and
     * site rows only while it is true.
     */
    var showSiteSection: Boolean = false
    /**
     * Guards only the assignment of displayable in onCardUpdated. Reads elsewhere do not take it.
     */
    val lock = Any()

    /**
     * Receives app cache events only between onResume, which adds it, and onPause, which removes
     * it.
     */
    val walletListener = object : AppStateListener() {
        override fun onMyStuffUpdated() {
            Timber.d("my stuff updated")
            // When the application is gone, the update is ignored.
            val app = whiteLabelApplication
            if (app != null) {
                val cards = app.appCache.getWalletCards()
                // The cast assumes the card on screen holds a LoyaltyScheme; any other resource
                // type throws ClassCastException.
                val scheme = this@LoyaltyDetailFragment.displayable!!.resource as LoyaltyScheme
                val schemeKey = scheme.getLoyaltySchemeKey()

                // Every wallet card that is a loyalty scheme with the same key, compared without
                // regard to case, is applied in turn. If two cards matched, both would run
                // onCardUpdated and the later one would stay on screen.
                for (displayable in cards) {
                    if (displayable.isLoyaltyScheme() && displayable.resourceKey().equals(schemeKey, ignoreCase = true)) {
                        onCardUpdated(displayable)
                        // notifyDatasetChanged runs on the calling thread, while refreshAdapter is
                        // posted through UiHelper.runOnMainThread.
                        notifyDatasetChanged()
                        UiHelper.runOnMainThread(Runnable {
                            refreshAdapter()
                        })
                    }
                }
            }
        }

        // Only redraws from the current adapter state; unlike onMyStuffUpdated it does not look
        // the card up again.
        override fun onWalletRefreshRequested() {
            refreshAdapter()
        }
    }

    /**
     * Result handler passed to podifiSdk.collectLoyaltyReward by CollectCallback.onConfirm. The
     * result is cast to CollectLoyaltyRewardMessage, so any other object would throw
     * ClassCastException.
     */
    val collectListener = object : FragmentMessageListener(this) {
        override fun onMessage(result: Any?) {
            val message = result as CollectLoyaltyRewardMessage
            val status = message.type
            Timber.d("Reward collection result: " + status)

            // The Type value is compared by identity, which works for an enum constant.
            if (status === CollectLoyaltyRewardMessage.Type.SUCCESS) {
                // On success the scheme is copied field by field into Bundles and read back
                // through CardArguments.LoyaltySchemeArgs, so the new card is built from these key
                // strings; renaming a key here changes what that reader receives.
                val resource = this@LoyaltyDetailFragment.displayable!!.resource
                val loyaltyScheme = resource as LoyaltyScheme?
                var schemeBundle = if (loyaltyScheme != null) {
                    val fieldsBundle = Bundle()
                    run {
                        // Absent terms are stored as an explicit null entry under
                        // "ls.termsAndConditions" instead of leaving the key out.
                        val tandc = loyaltyScheme.getTermsAndConditions()
                        fieldsBundle.putBundle("ls.termsAndConditions", (if (tandc != null) {
                            val bundleT = Bundle()
                            bundleT.putString("tc.tc", tandc.termsAndConditionsKey)
                            bundleT.putString("tc.name", tandc.name)
                            bundleT.putString("tc.details", tandc.details)
                            bundleT.putString("tc.account", tandc.accountKey)
                            bundleT
                        } else null))
                    }

                    run {
                        // Tags go under numbered keys "ls.tag0", "ls.tag1" and so on. The counter
                        // advances for null tags too, so tags [a, null, b] give ls.tag0 = a,
                        // ls.tag1 = null, ls.tag2 = b and positions are kept.
                        val loyaltySchemeTags = loyaltyScheme.getTags()
                        if (loyaltySchemeTags != null) {
                            var i: Int = 0
                            loyaltySchemeTags.forEach {
                                fieldsBundle.putBundle("ls.tag$i", if (it != null) {
                                    val tagBundle = Bundle()
                                    tagBundle.putString("t.name", it.getName())
                                    tagBundle.putString("t.key", it.getTagKey())
                                    tagBundle
                                } else null)
                                i++
                            }
                        }
                    }

                    // Dates are stored as epoch milliseconds from Date.time. A missing date leaves
                    // the key unset instead of storing a value.
                    val stateChangedOn = loyaltyScheme.getStateChangedOn()
                    if (stateChangedOn != null) {
                        fieldsBundle.putLong("ls.stateChangedOn", stateChangedOn.time)
                    }
                    // Enum values travel as their name strings, null when the state is absent.
                    fieldsBundle.putString("ls.schemeState", (if (loyaltyScheme.getState() != null) loyaltyScheme.getState().name else null))
                    fieldsBundle.putString("ls.stampImageUrl", (loyaltyScheme.getStampImageUrl()))

                    run {
                        // Only each site group's key is copied, under numbered "ls.siteGroup"
                        // keys, with the same null-keeping numbering as the tags.
                        val siteGroups = loyaltyScheme.getSiteGroups()
                        if (siteGroups != null) {
                            var i: Int = 0
                            siteGroups.forEach {
                                fieldsBundle.putBundle("ls.siteGroup$i", if (it != null) {
                                    val groupBundle = Bundle()
                                    groupBundle.putString("sg.key", it.getSiteGroupKey())
                                    groupBundle
                                } else null)
                                i++
                            }
                        }
                    }

                    // The run block yields either the filled site Bundle or null, and that value
                    // is stored under "ls.site".
                    fieldsBundle.putBundle("ls.site", run {
                        val schemeSite: Site? = loyaltyScheme.getSite()
                        if (schemeSite != null) {
                            val siteBundle = Bundle()
                            run {
                                val address = schemeSite.getAddress()
                                siteBundle.putBundle("s.address", if (address != null) {
                                    val addressB = Bundle()
                                    addressB.putString("a.l1", address.getAddressLineOne())
                                    addressB.putString("a.l2", address.getAddressLineTwo())
                                    addressB.putString("a.city", address.getCity())
                                    // Latitude and longitude are stored as doubles beside the
                                    // address text fields.
                                    addressB.putDouble("a.lat", address.getLatitude())
                                    addressB.putDouble("a.lon", address.getLongitude())
                                    addressB.putString("a.postCode", address.getPostCode())
                                    addressB
                                } else null)
                            }

                            siteBundle.putString("s.desc", schemeSite.getDescription())
                            siteBundle.putString("s.imageurl", schemeSite.getImageUrl())
                            siteBundle.putString("s.name", schemeSite.getName())

                            run {
                                val openingHours = schemeSite.getOpeningHours()
                                siteBundle.putBundle("s.ohours", if (openingHours != null) {
                                    val openHours = Bundle()
                                    // Eight keys, one per weekday plus bank holidays, each holding
                                    // the list that CardArguments.OpeningTimes.toBundleList builds
                                    // from that day's opening times.
                                    openHours.putParcelableArrayList("ot.mon", CardArguments.OpeningTimes.toBundleList(openingHours.getMonday()))
                                    openHours.putParcelableArrayList("ot.tue", CardArguments.OpeningTimes.toBundleList(openingHours.getTuesday()))
                                    openHours.putParcelableArrayList("ot.wed", CardArguments.OpeningTimes.toBundleList(openingHours.getWednesday()))
                                    openHours.putParcelableArrayList("ot.thu", CardArguments.OpeningTimes.toBundleList(openingHours.getThursday()))
                                    openHours.putParcelableArrayList("ot.fri", CardArguments.OpeningTimes.toBundleList(openingHours.getFriday()))
                                    openHours.putParcelableArrayList("ot.sat", CardArguments.OpeningTimes.toBundleList(openingHours.getSaturday()))
                                    openHours.putParcelableArrayList("ot.sun", CardArguments.OpeningTimes.toBundleList(openingHours.getSunday()))
                                    openHours.putParcelableArrayList("ot.ban", CardArguments.OpeningTimes.toBundleList(openingHours.getBankHolidays()))
                                    openHours
                                } else null)
                            }

                            run {
                                val siteGroupKeys = schemeSite.getSiteGroupKeys()
                                if (siteGroupKeys != null) {
                                    // putStringArrayList takes an ArrayList, so the keys are
                                    // copied into one; a null list leaves "s.sg" unset.
                                    siteBundle.putStringArrayList("s.sg", ArrayList(siteGroupKeys))
                                }
                            }

                            siteBundle.putString("s.tel", schemeSite.getContactPhone())
                            siteBundle.putString("s.accountkey", schemeSite.getAccountKey())
                            siteBundle.putString("s.email", schemeSite.getContactEmail())
                            siteBundle.putString("s.contactname", schemeSite.getContactName())
                            siteBundle.putString("s.openingdetails", schemeSite.getOpeningDetails())
                            siteBundle.putString("s.sitekey", schemeSite.getSiteKey())
                            // The location is put as a Parcelable as it stands, not broken into
                            // fields.
                            siteBundle.putParcelable("s.location", schemeSite.getLocation())

                            run {
                                val pods = schemeSite.getPods()
                                if (pods != null) {
                                    // Pods follow the same rule as the group keys: copied into an
                                    // ArrayList, skipped when null.
                                    siteBundle.putStringArrayList("s.pods", ArrayList(pods))
                                }
                            }

                            siteBundle.putBoolean("s.hidden", schemeSite.isHidden)
                            siteBundle.putString("s.locationRadius", schemeSite.getLocationRadius())

                            val attributes = schemeSite.getAttributes()
                            // Site attributes hold five link strings; absent attributes store null
                            // under "s.attributes".
                            siteBundle.putBundle("s.attributes", (if (attributes != null) {
                                val attributesBundle = Bundle()
                                attributesBundle.putString("at.website", attributes.getWebsiteURL())
                                attributesBundle.putString("at.booking", attributes.getBookingURL())
                                attributesBundle.putString("at.takeaway", attributes.getTakeawayURL())
                                attributesBundle.putString("at.events", attributes.getEventsURL())
                                attributesBundle.putString("at.image360", attributes.getImage360URL())
                                attributesBundle
                            } else null))
                            siteBundle
                        } else null
                    })

                    run {
                        // Reward tiers go under numbered "ls.rewardTier" keys. Inside each tier
                        // the reward events are numbered "rwt.rewardEvent0", "rwt.rewardEvent1"
                        // and so on, by list position.
                        val rewardTiers = loyaltyScheme.getRewardTiers()
                        if (rewardTiers != null) {
                            var i: Int = 0
                            rewardTiers.forEach {
                                fieldsBundle.putBundle("ls.rewardTier$i", if (it != null) {
                                    val tierBundle = Bundle()
                                    tierBundle.putInt("rwt.pointValue", it.getPointValue())
                                    tierBundle.putString("rwt.type", (if (it.getType() != null) it.getType().name else null))
                                    tierBundle.putString("rwt.rewardTierKey", it.getRewardTierKey())
                                    tierBundle.putString("rwt.name", it.getName())
                                    tierBundle.putBoolean("rwt.autoTrigger", it.isAutoTrigger())
                                    val rewardEvents = it.getRewardEvents()

                                    // Events are walked by index and a null event is stored as a
                                    // null entry, so numbering matches list order.
                                    for (x in 0 until rewardEvents.size) {
                                        tierBundle.putBundle("rwt.rewardEvent$x", if (rewardEvents[x] != null) {
                                            val event = rewardEvents[x]
                                            val eventBundle = Bundle()
                                            eventBundle.putString("rwde.rewardEventKey", event.getRewardEventKey())
                                            eventBundle.putString("rwde.type", (if (event.getType() != null) event.getType().name else null))
                                            eventBundle.putString("rwde.screen", event.getScreen())
                                            eventBundle.putString("rwde.name", event.getName())

                                            run {
                                                // Each event carries at most one reward offer: its
                                                // name, key and stamp image URL, or null.
                                                val tierOffer = event.getRewardOffer()
                                                eventBundle.putBundle("rwde.rewardOffer", if (tierOffer != null) {
                                                    val offerBundle = Bundle()
                                                    offerBundle.putString("rof.name", tierOffer.getName())
                                                    offerBundle.putString("rof.rewardOfferKey", tierOffer.getRewardOfferKey())
                                                    offerBundle.putString("rof.stampImageUrl", tierOffer.getStampImageUrl())
                                                    offerBundle
                                                } else null)
                                            }

                                            eventBundle.putString("rwde.message", event.getMessage())
                                            eventBundle
                                        } else null)
                                    }

                                    tierBundle
                                } else null)
                                i++
                            }
                        }
                    }

                    fieldsBundle.putString("ls.name", loyaltyScheme.getName())
                    fieldsBundle.putString("ls.loyaltySchemeKey", loyaltyScheme.getLoyaltySchemeKey())
                    fieldsBundle.putParcelable("ls.location", loyaltyScheme.getLocation())
                    // Unlike the other lists, locations are always written, as an empty list when
                    // the scheme has none.
                    fieldsBundle.putParcelableArrayList("ls.locations", if (loyaltyScheme.getLocations() != null) ArrayList(loyaltyScheme.getLocations()) else ArrayList())

                    fieldsBundle.putString("ls.description", loyaltyScheme.getDescription())
                    fieldsBundle.putString("ls.collectionType", (if (loyaltyScheme.getCollectionType() != null) loyaltyScheme.getCollectionType().name else null))
                    fieldsBundle.putString("ls.closedMessage", loyaltyScheme.getClosedMessage())
                    fieldsBundle.putString("ls.cardImageUrl", loyaltyScheme.getCardImageUrl())
                    fieldsBundle.putString("ls.accountName", loyaltyScheme.getAccountName())

                    run {
                        // The nested points block holds the transaction id, every stamp collection
                        // entry with its site, the points total and the passbook URL.
                        if (loyaltyScheme.getLoyaltyPoints() != null) {
                            val points = loyaltyScheme.getLoyaltyPoints()
                            // This nested points block keeps the unreduced total. Only reducedBalanceBundle
                            // below carries the deducted value.
                            fieldsBundle.putBundle("ls.loyaltyPoints", if (points != null) {
                                val pointsBundle = Bundle()
                                pointsBundle.putString("lb.transactionId", points.getTransactionId())
                                run {
                                    if (points.getStampCollection() != null) {
                                        // Stamp collection entries are numbered "lb.collection0",
                                        // "lb.collection1" and so on, with null entries kept in
                                        // place.
                                        var collectionIndex: Int = 0
                                        points.getStampCollection().forEach { collection ->
                                            pointsBundle.putBundle("lb.collection${collectionIndex}", if (collection != null) {
                                                val lsc = Bundle()
                                                lsc.putBoolean("lsc.collected", collection.isCollected())
                                                lsc.putInt("lsc.stamp", collection.getStamp())

                                                run {
                                                    // A collected stamp's site is serialised with the
                                                    // same "s." keys used for the scheme's own site.
                                                    val stampSite = collection.getSite()
                                                    lsc.putBundle("lsc.site", if (stampSite != null) {
                                                        val stampSiteBundle = Bundle()
                                                        run {
                                                            val address = stampSite.getAddress()
                                                            stampSiteBundle.putBundle("s.address", if (address != null) {
                                                                val addressBundle = Bundle()
                                                                addressBundle.putString("a.l1", address.getAddressLineOne())
                                                                addressBundle.putString("a.l2", address.getAddressLineTwo())
                                                                addressBundle.putString("a.city", address.getCity())
                                                                addressBundle.putDouble("a.lat", address.getLatitude())
                                                                addressBundle.putDouble("a.lon", address.getLongitude())
                                                                addressBundle.putString("a.postCode", address.getPostCode())
                                                                addressBundle
                                                            } else null)
                                                        }
                                                        stampSiteBundle.putString("s.desc", stampSite.getDescription())
                                                        stampSiteBundle.putString("s.imageurl", stampSite.getImageUrl())
                                                        stampSiteBundle.putString("s.name", stampSite.getName())

                                                        run {
                                                            val hours = stampSite.getOpeningHours()
                                                            stampSiteBundle.putBundle("s.ohours", if (hours != null) {
                                                                val hoursBundle = Bundle()
                                                                hoursBundle.putParcelableArrayList("ot.mon", CardArguments.OpeningTimes.toBundleList(hours.getMonday()))
                                                                hoursBundle.putParcelableArrayList("ot.tue", CardArguments.OpeningTimes.toBundleList(hours.getTuesday()))
                                                                hoursBundle.putParcelableArrayList("ot.wed", CardArguments.OpeningTimes.toBundleList(hours.getWednesday()))
                                                                hoursBundle.putParcelableArrayList("ot.thu", CardArguments.OpeningTimes.toBundleList(hours.getThursday()))
                                                                hoursBundle.putParcelableArrayList("ot.fri", CardArguments.OpeningTimes.toBundleList(hours.getFriday()))
                                                                hoursBundle.putParcelableArrayList("ot.sat", CardArguments.OpeningTimes.toBundleList(hours.getSaturday()))
                                                                hoursBundle.putParcelableArrayList("ot.sun", CardArguments.OpeningTimes.toBundleList(hours.getSunday()))
                                                                hoursBundle.putParcelableArrayList("ot.ban", CardArguments.OpeningTimes.toBundleList(hours.getBankHolidays()))
                                                                hoursBundle
                                                            } else null)
                                                        }

                                                        run {
                                                            if (stampSite.getSiteGroupKeys() != null) {
                                                                stampSiteBundle.putStringArrayList("s.sg", ArrayList<String>(stampSite.getSiteGroupKeys()))
                                                            }
                                                        }

                                                        stampSiteBundle.putString("s.tel", stampSite.getContactPhone())
                                                        stampSiteBundle.putString("s.accountkey", stampSite.getAccountKey())
                                                        stampSiteBundle.putString("s.email", stampSite.getContactEmail())
                                                        stampSiteBundle.putString("s.contactname", stampSite.getContactName())
                                                        stampSiteBundle.putString("s.openingdetails", stampSite.getOpeningDetails())
                                                        stampSiteBundle.putString("s.sitekey", stampSite.getSiteKey())
                                                        stampSiteBundle.putParcelable("s.location", stampSite.getLocation())

                                                        run {
                                                            if (stampSite.getPods() != null) {
                                                                stampSiteBundle.putStringArrayList("s.pods", ArrayList<String>(stampSite.getPods()))
                                                            }
                                                        }

                                                        stampSiteBundle.putBoolean("s.hidden", stampSite.isHidden())
                                                        stampSiteBundle.putString("s.locationRadius", stampSite.getLocationRadius())

                                                        run {
                                                            val siteAttributes = stampSite.getAttributes()
                                                            stampSiteBundle.putBundle("s.attributes", if (siteAttributes != null) {
                                                                val attributesBundle = Bundle()
                                                                attributesBundle.putString("at.website", siteAttributes.getWebsiteURL())
                                                                attributesBundle.putString("at.booking", siteAttributes.getBookingURL())
                                                                attributesBundle.putString("at.takeaway", siteAttributes.getTakeawayURL())
                                                                attributesBundle.putString("at.events", siteAttributes.getEventsURL())
                                                                attributesBundle.putString("at.image360", siteAttributes.getImage360URL())
                                                                attributesBundle
                                                            } else null)
                                                        }
                                                        stampSiteBundle
                                                    } else null)
                                                }
                                                lsc
                                            } else null)
                                            collectionIndex++
                                        }
                                    }
                                }

                                // The total read from the scheme as it stands, before any reward
                                // is taken off.
                                pointsBundle.putInt("lb.pointsTotal", points.getPointsTotal())
                                pointsBundle.putString("lb.passbookUrl", points.getPassbookUrl())
                                pointsBundle
                            } else null)
                        }
                    }

                    // Stored as a primitive int, so the scheme's getter must not return null here.
                    fieldsBundle.putInt("ls.stampsPerRow", loyaltyScheme.getStampsPerRow())

                    run {
                        loyaltyScheme.getAccountName()
                    }

                    run {
                        // End and expiry dates are written only when present, as epoch
                        // milliseconds.
                        val endD = loyaltyScheme.getEnd()
                        if (endD != null) {
                            fieldsBundle.putLong("ls.end", endD.time)
                        }
                    }

                    run {
                        val expD = loyaltyScheme.getExpiryDate()
                        if (expD != null) {
                            fieldsBundle.putLong("ls.expiryDate", expD.time)
                        }
                    }

                    // The type name is read without a null check, so the scheme must carry a type.
                    fieldsBundle.putString("ls.type", loyaltyScheme.getType().name)

                    run {
                        // Transactions are written only when the history is non-empty. Each entry
                        // keeps key, value, site and the date in milliseconds; a null transaction
                        // becomes a null entry in the list.
                        val transHist = loyaltyScheme.getTransactionHistory()
                        if (transHist != null && !transHist.isEmpty()) {
                            val transactionBundles = ArrayList<Bundle?>()

                            transHist.forEach { transaction ->
                                transactionBundles.add(if (transaction != null) {
                                    val transactionBundle = Bundle()
                                    transactionBundle.putString("tr.key", transaction.getKey())
                                    transactionBundle.putInt("tr.value", transaction.getValue())
                                    transactionBundle.putLong("tr.date", transaction.getTransactionDate().time)
                                    transactionBundle.putString("tr.site", transaction.getSite())
                                    transactionBundle
                                } else null)
                            }

                            fieldsBundle.putParcelableArrayList("ls.transactions", transactionBundles)
                        }
                    }

                    fieldsBundle
                } else null

                // The points block is written a second time, apart from the "ls.loyaltyPoints"
                // entry inside schemeBundle, so its "lb.pointsTotal" can be overwritten alone. The keys match
                // the nested entry, so the same reader can handle both.
                val points = loyaltyScheme!!.getLoyaltyPoints()
                // Built with exactly the same keys and steps as the nested "ls.loyaltyPoints"
                // block, from the same points object.
                var balanceBundle = if (points != null) {
                    val pointsBlock = Bundle()
                    pointsBlock.putString("lb.transactionId", points.getTransactionId())
                    run {
                        if (points.getStampCollection() != null) {
                            var collectionIndex: Int = 0
                            points.getStampCollection().forEach { collection ->
                                pointsBlock.putBundle("lb.collection${collectionIndex}", if (collection != null) {
                                    val lsc = Bundle()
                                    lsc.putBoolean("lsc.collected", collection.isCollected())
                                    lsc.putInt("lsc.stamp", collection.getStamp())

                                    run {
                                        val stampSite = collection.getSite()
                                        lsc.putBundle("lsc.site", if (stampSite != null) {
                                            val stampSiteBundle = Bundle()

                                            run {
                                                val address = stampSite.getAddress()
                                                stampSiteBundle.putBundle("s.address", if (address != null) {
                                                    val addressBundle = Bundle()
                                                    addressBundle.putString("a.l1", address.getAddressLineOne())
                                                    addressBundle.putString("a.l2", address.getAddressLineTwo())
                                                    addressBundle.putString("a.city", address.getCity())
                                                    addressBundle.putDouble("a.lat", address.getLatitude())
                                                    addressBundle.putDouble("a.lon", address.getLongitude())
                                                    addressBundle.putString("a.postCode", address.getPostCode())
                                                    addressBundle
                                                } else null)
                                            }
                                            stampSiteBundle.putString("s.desc", stampSite.getDescription())
                                            stampSiteBundle.putString("s.imageurl", stampSite.getImageUrl())
                                            stampSiteBundle.putString("s.name", stampSite.getName())

                                            run {
                                                val hours = stampSite.getOpeningHours()
                                                stampSiteBundle.putBundle("s.ohours", if (hours != null) {
                                                    val hoursBundle = Bundle()
                                                    hoursBundle.putParcelableArrayList("ot.mon", CardArguments.OpeningTimes.toBundleList(hours.getMonday()))
                                                    hoursBundle.putParcelableArrayList("ot.tue", CardArguments.OpeningTimes.toBundleList(hours.getTuesday()))
                                                    hoursBundle.putParcelableArrayList("ot.wed", CardArguments.OpeningTimes.toBundleList(hours.getWednesday()))
                                                    hoursBundle.putParcelableArrayList("ot.thu", CardArguments.OpeningTimes.toBundleList(hours.getThursday()))
                                                    hoursBundle.putParcelableArrayList("ot.fri", CardArguments.OpeningTimes.toBundleList(hours.getFriday()))
                                                    hoursBundle.putParcelableArrayList("ot.sat", CardArguments.OpeningTimes.toBundleList(hours.getSaturday()))
                                                    hoursBundle.putParcelableArrayList("ot.sun", CardArguments.OpeningTimes.toBundleList(hours.getSunday()))
                                                    hoursBundle.putParcelableArrayList("ot.ban", CardArguments.OpeningTimes.toBundleList(hours.getBankHolidays()))
                                                    hoursBundle
                                                } else null)
                                            }

                                            run {
                                                if (stampSite.getSiteGroupKeys() != null) {
                                                    stampSiteBundle.putStringArrayList("s.sg", ArrayList<String>(stampSite.getSiteGroupKeys()))
                                                }
                                            }

                                            stampSiteBundle.putString("s.tel", stampSite.getContactPhone())
                                            stampSiteBundle.putString("s.accountkey", stampSite.getAccountKey())
                                            stampSiteBundle.putString("s.email", stampSite.getContactEmail())
                                            stampSiteBundle.putString("s.contactname", stampSite.getContactName())
                                            stampSiteBundle.putString("s.openingdetails", stampSite.getOpeningDetails())
                                            stampSiteBundle.putString("s.sitekey", stampSite.getSiteKey())
                                            stampSiteBundle.putParcelable("s.location", stampSite.getLocation())

                                            run {
                                                if (stampSite.getPods() != null) {
                                                    stampSiteBundle.putStringArrayList("s.pods", ArrayList<String>(stampSite.getPods()))
                                                }
                                            }

                                            stampSiteBundle.putBoolean("s.hidden", stampSite.isHidden())
                                            stampSiteBundle.putString("s.locationRadius", stampSite.getLocationRadius())

                                            run {
                                                val siteAttributes = stampSite.getAttributes()
                                                stampSiteBundle.putBundle("s.attributes", if (siteAttributes != null) {
                                                    val attributesBundle = Bundle()
                                                    attributesBundle.putString("at.website", siteAttributes.getWebsiteURL())
                                                    attributesBundle.putString("at.booking", siteAttributes.getBookingURL())
                                                    attributesBundle.putString("at.takeaway", siteAttributes.getTakeawayURL())
                                                    attributesBundle.putString("at.events", siteAttributes.getEventsURL())
                                                    attributesBundle.putString("at.image360", siteAttributes.getImage360URL())
                                                    attributesBundle
                                                } else null)
                                            }
                                            stampSiteBundle
                                        } else null)
                                    }

                                    lsc
                                } else null)
                                collectionIndex++
                            }
                        }
                    }

                    pointsBlock.putInt("lb.pointsTotal", points.getPointsTotal())
                    pointsBlock.putString("lb.passbookUrl", points.getPassbookUrl())
                    pointsBlock
                } else null

                // The tier's point value is subtracted from the points total. A total of 12 with a
                // tier worth 10 gives 2; nothing clamps the result, so a tier worth 10 against a
                // total of 8 gives -2.
                val pointsTotalReward = points.getPointsTotal() - message.getRewardTier().getPointValue()
                var reducedBalanceBundle: Bundle? = if (balanceBundle != null) {
                    // Bundle(balanceBundle) copies balanceBundle, so only the copy carries the reduced total. balanceBundle keeps
                    // the total read from the scheme.
                    val copy = Bundle(balanceBundle)
                    copy.putInt("lb.pointsTotal", pointsTotalReward)
                    copy
                } else null

                // The scheme is rebuilt from schemeBundle (scheme fields, with the original points block) and
                // reducedBalanceBundle (points block with the reduced total). The result replaces the wallet
                // card in the app cache.
                var displayable = DisplayableCard.from(CardArguments.LoyaltySchemeArgs(schemeBundle, reducedBalanceBundle).scheme)
                // The rebuilt card is handed to the app cache through addWalletItem. The
                // fragment's own displayable is not changed here.
                this@LoyaltyDetailFragment.whiteLabelApplication!!.appCache.addWalletItem(displayable)

            } else {
                // Every status other than SUCCESS ends here with the general failure message; the
                // card is not touched.
                UiHelper.showMessageResource(R.string.EE_GENERAL_FAILURE_MESSAGE, this@LoyaltyDetailFragment.context)
            }
        }
    }

    /**
     * Holds the SectionItem list built by getItems. Both create and bind look the fragment up
     * through fragmentRef.get() and skip the section-specific work when it returns null.
     */
    class LoyaltySectionAdapter(fragment: LoyaltyDetailFragment) : BaseDetailFragment.SectionAdapter<SectionItem>(fragment) {

        /**
         * The view type is derived from the section type. onCreateViewHolder reverses this by
         * searching the values of SectionTypes.all() for the one that maps to the given view type.
         */
        override fun getItemViewType(position: Int): Int {
            // The item is cast to SectionItem, so the list must hold only SectionItem objects.
            val item = items!!.get(position) as SectionItem
            return SectionTypes.viewTypeOf(item.type)
        }

        /**
         * Binds one row. The branch is picked from SectionTypes.obtainSectionTypeId of the item's
         * type, and most branches read the fragment's current displayable, so a rebind shows the
         * latest card.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items!!.get(position) as SectionItem
            Timber.d("On bind view holder: %s type: %s", position, item)
            val type = item.type
            val fragment = this.fragmentRef.get() as LoyaltyDetailFragment?
            if (fragment != null) {
                // Section types are 1-based values; the branches are their ordinals
                when (SectionTypes.obtainSectionTypeId(type)) {
                    0 -> {
                        // The barcode encodes the transaction id of the scheme's loyalty points.
                        // Barcode type and options come from the app configuration, and the
                        // brightness listener is tied to the fragment.
                        val barcodeText = (fragment.displayable!!.resource as LoyaltyScheme?)!!.getLoyaltyPoints().getTransactionId()
                        val barcodeTypeString = fragment.whiteLabelApplication!!.appCache.configuration.getBarcodeType()
                        val brightnessListener = BarcodeBrightnessListener(fragment)
                        UiHelper.bindBarcode(holder.itemView, barcodeText, ContextCompat.getColor(fragment.hostActivity as WhiteLabelMainActivity, R.color.barcode_text_color), barcodeTypeString, brightnessListener, fragment.whiteLabelApplication!!.appCache.configuration.getBarcodeOptions(), true, fragment.screenCallbacks as NavigatorCallbacks)
                    }
                    // Each bind builds a fresh LoyaltyStampView and replaces whatever the stamps
                    // container held before.
                    1 -> {
                        Timber.d("Binding stamps ..")
                        Timber.d("Stamp url: " + (fragment.displayable!!.resource as LoyaltyScheme?)!!.getStampImageUrl())
                        val scheme = fragment.displayable!!.resource as LoyaltyScheme?
                        holder.itemView.visibility = View.VISIBLE
                        val itemView = holder.itemView
                        val inflater = LayoutInflater.from(fragment.hostActivity as WhiteLabelMainActivity)
                        val group = itemView.findViewById<View>(R.id.card_stamps_container) as ViewGroup
                        Timber.i("group type stamps colltype:" + scheme!!.getCollectionType())
                        val stampView = LoyaltyStampView(inflater, scheme, fragment)
                        group.removeAllViews()
                        Timber.d("getView()")
                        val stampLayout = stampView.view
                        // Android allows a view only one parent, so the stamp layout is detached
                        // from any earlier parent before it is added here.
                        val parent = stampLayout.parent as ViewGroup?
                        if (parent != null) {
                            parent.removeView(stampLayout)
                        }
                        Timber.d("Adding view to stamps container")
                        group.addView(stampLayout)
                        // The stamp list is cleared before it is filled, so rebinding does not add
                        // duplicates.
                        stampView.stamps.clear()
                        var calculation: StampCalculation? = null
                        // Without loyalty points no stamps are added and the grid adapter's totals
                        // stay as they were.
                        if (scheme.getLoyaltyPoints() != null) {
                            val calc: StampCalculation = StampCalculation.calculate(scheme)
                            calculation = calc
                            Timber.d("Calc total show:" + calc.totalShow)
                            Timber.d("Calc total val:" + calc.totalValue)
                            Timber.d("Calc round num:" + calc.roundNumber)
                            Timber.d("Calc closed:" + calc.closed)
                            Timber.d("Calc reward:" + calc.reward)
                            Timber.d("Calc onetogo:" + calc.oneToGo)
                            val totalShow = calc.totalShow
                            val roundNumber = calc.roundNumber
                            var collectedCount = 0
                            var index = 0
                            // The first roundNumber stamps are marked collected and the rest
                            // empty. With totalShow 10 and roundNumber 3, indexes 0 to 2 are
                            // collected and 3 to 9 are not.
                            while (index < totalShow) {
                                val collected: Boolean
                                if (collectedCount < roundNumber) {
                                    collectedCount++
                                    collected = true
                                } else {
                                    collected = false
                                }
                                Timber.d("Adding stamp:" + index + " collected:" + collected)
                                var stampImageUrl = scheme.getStampImageUrl()
                                // rewardTierIndexes is keyed by 1-based stamp position and gives
                                // an index into the scheme's reward tiers. If it maps 5 to 0, the
                                // stamp at index 4 takes tier 0's values.
                                val next = index + 1
                                val tier: RewardTier? = if (calc.rewardTierIndexes.containsKey(next)) {
                                    calc.scheme.getRewardTiers().get(calc.rewardTierIndexes.get(next) as Int)
                                } else null
                                val autoTrigger: Boolean
                                val name: String?
                                val pointValue: Int
                                if (tier != null) {
                                    // Every event of the tier is checked, so when several offers
                                    // carry a stamp image the last one in the list is used.
                                    for (event in tier.getRewardEvents()) {
                                        val rewardOffer = event.getRewardOffer()
                                        if (rewardOffer != null && rewardOffer.getStampImageUrl() != null) {
                                            stampImageUrl = rewardOffer.getStampImageUrl()
                                        }
                                    }
                                    autoTrigger = tier.isAutoTrigger()
                                    pointValue = tier.getPointValue()
                                    name = tier.getName()
                                } else {
                                    // A stamp without a reward tier gets autoTrigger true, point
                                    // value 0 and no name.
                                    autoTrigger = true
                                    name = null
                                    pointValue = 0
                                }
                                // On a full card (roundNumber equals totalShow) the server pays
                                // the reward itself, so every stamp counts as auto-triggered.
                                // Otherwise the tier's autoTrigger decides.
                                val showReward = if (roundNumber == totalShow) true else autoTrigger
                                val stamp = Stamp(index.toString(), stampImageUrl, collected, showReward, pointValue, name)
                                stampView.stamps.add(stamp)
                                // In single-stamp mode only the first stamp is built; it is
                                // flagged so onStampCollected can match tiers on the reward value
                                // instead.
                                if (stampView.singleStampMode) {
                                    stamp.isSingleStamp = true
                                    break
                                }
                                index = next
                            }
                        }
                        if (calculation != null) {
                            // The grid adapter receives the calculation's totals only when stamps
                            // were built above.
                            val gridAdapter: StampGridAdapter = stampView.adapter
                            gridAdapter.totalValue = calculation.totalValue
                            gridAdapter.totalShow = calculation.totalShow
                        }
                        val baseAdapter: BaseAdapter = stampView.adapter
                        baseAdapter.notifyDataSetChanged()
                        // The handler is held weakly, so the stamp view does not keep the fragment
                        // alive.
                        stampView.actionHandlerRef = WeakReference(fragment)
                        group.invalidate()
                    }
                    2 -> {
                        Timber.d("Binding map view now...")
                        // Relies on onCreateViewHolder having created mapHolder; the !! throws
                        // otherwise. Each bind asks the map again for a SiteMarkerUpdater pass.
                        val mapView: MapView = fragment.mapHolder!!.mapView
                        val scheme = fragment.displayable!!.resource as LoyaltyScheme?
                        Timber.d("Updating()")
                        mapView.getMapAsync(SiteMarkerUpdater(mapView, scheme, 1))
                    }
                    3 -> {
                        // The description area switches to mode 2 and shows the terms text only
                        // when the scheme has terms with non-empty details; otherwise it is
                        // hidden.
                        val binder = ResourceCardBinder.create(holder as ResourceViewHolder, fragment.displayable, fragment)
                        binder.bind()
                        val scheme = fragment.displayable!!.resource as LoyaltyScheme?
                        if (scheme!!.getTermsAndConditions() != null && !StringUtils.isEmpty(scheme.getTermsAndConditions().getDetails())) {
                            binder.setMode(2)
                            binder.setDescription((fragment.displayable!!.resource as LoyaltyScheme?)!!.getTermsAndConditions().getDetails())
                            val termsListener = TermsClickListener(this, fragment, binder, 1)
                            binder.holder.moreButton.setOnClickListener(termsListener)
                        } else {
                            binder.hideDescription()
                        }
                    }
                    4 -> {
                        // With exactly one nearby site the singular header string is used; any
                        // other count, including zero, gives the plural.
                        val headerTitle = if (fragment.nearbySites!!.size == 1) {
                            StringUtils.getString(this.application, R.string.EE_OFFER_DETAIL_SECTION_HEADER_NEAREST_STORE)
                        } else {
                            StringUtils.getString(this.application, R.string.EE_OFFER_DETAIL_SECTION_HEADER_NEAREST_STORES)
                        }
                        val headerText = holder.itemView.findViewById<View>(R.id.default_section_header_tv) as TextView
                        val headerContainer = holder.itemView.findViewById<View>(R.id.header_container)
                        val containerTheme = (headerContainer.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
                        // The header background is the secondary text colour with alpha 26 out of
                        // 255, about ten percent opacity; getItems tints the footer the same way.
                        headerContainer.setBackgroundColor(ColorUtils.setAlphaComponent(containerTheme.getColour(ThemeHolder.ThemeColor.textSecondary), 26))
                        headerText.text = headerTitle
                        val textTheme = (headerText.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
                        headerText.setTextColor(textTheme.getColour(ThemeHolder.ThemeColor.textPrimary))
                    }
                    5 -> {
                        val siteHolder = holder as SiteViewHolder
                        // Site rows carry their own card in SectionItem.displayable. The site is
                        // converted once here for the click handler and again for SiteCardBinder.
                        val site = item.displayable!!.getSite()
                        val siteCard = DisplayableCard.from(site)
                        siteHolder.cardLayout.setOnClickListener {
                            (fragment.screenCallbacks as Listener).onLoyaltyDetailPodifiResourceSiteDisplayableClicked(siteCard)
                        }
                        // Looks back (number of nearby sites minus 1) rows and hides the separator
                        // when that row has type 6. With one site it looks at its own row, so the
                        // separator is hidden. With three sites at positions 6, 7 and 8, only
                        // position 8 looks back to a type 6 row, at 6.
                        if ((!fragment.nearbySites!!.isEmpty()) && position - (fragment.nearbySites!!.size - 1) >= 0
                            && (this.items!![position - (fragment.nearbySites!!.size - 1)] as SectionItem).type == 6) {
                            siteHolder.separator.visibility = View.INVISIBLE
                        }
                        SiteCardBinder.bind(siteHolder, DisplayableCard.from(site), fragment)
                    }
                    6 -> {
                        val card = fragment.displayable
                        val scheme = card!!.resource as LoyaltyScheme?
                        val itemView = holder.itemView
                        (itemView.findViewById<View>(R.id.btn_save_to_pay) as ImageButton)
                            .setOnClickListener(UiHelper.SaveToPayClickListener(fragment, card))
                    }
                    7 -> {
                        // The returned animators are kept as weak references in the fragment's
                        // pendingAnimators. The consumer must be present, as it is dereferenced
                        // with !!.
                        val membershipNumberAnimator: ValueAnimator = UiHelper.bindMembershipNumber(holder.itemView, this.application.getConsumer()!!.getMembershipNumber())
                        fragment.pendingAnimators.add(WeakReference(membershipNumberAnimator))
                    }
                    8 -> {
                        val membershipPhotoAnimator: ValueAnimator = UiHelper.bindMembershipPhoto(holder.itemView, this.application.getConsumer()!!.getImageUrl())
                        fragment.pendingAnimators.add(WeakReference(membershipPhotoAnimator))
                    }
                    9 -> {
                        val imageViewHolder = holder as ImageViewHolder
                        // The image gets a click listener only when ImageCardBinder.bind returns
                        // non-null.
                        if (ImageCardBinder.bind(imageViewHolder, fragment.displayable!!.getImagery(), fragment, this.application.getImageLoader()) != null) {
                            imageViewHolder.imageView.setOnClickListener(ImageClickListener(fragment))
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * The view type is mapped back to a section type by linear search over SectionTypes.all();
         * the first match wins.
         */
        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // If no value maps to viewType, sectionType stays 0 and the fallback empty holder below is used.
            val sectionTypes = SectionTypes.all()
            var sectionType = 0
            for (type in sectionTypes) {
                if (SectionTypes.viewTypeOf(type) == viewType) {
                    sectionType = type
                    break
                }
            }
            val inflater = LayoutInflater.from(group.context)
            val fragment = this.fragmentRef.get() as LoyaltyDetailFragment?
            var sectionHolder: RecyclerView.ViewHolder? = null
            // Nothing is inflated when the fragment is gone or no section type matched; the
            // fallback below covers both.
            if (fragment != null && sectionType != 0) {
                when (SectionTypes.obtainSectionTypeId(sectionType)) {
                    0 -> {
                        val view = inflater.inflate(R.layout.card_barcode, group, false)
                        sectionHolder = DetailViewHolderFactory.BarcodeViewHolder(view)
                    }
                    1 -> {
                        val view = inflater.inflate(R.layout.card_stamps, group, false)
                        sectionHolder = DetailViewHolderFactory.SimpleViewHolder(view)
                    }
                    2 -> {
                        // First map row: the map view is created and resumed at once, its two
                        // marker maps are reset, map setup is started asynchronously and the
                        // navigator is attached.
                        if (fragment.mapHolder == null) {
                            val holder = MapHolder(inflater.inflate(R.layout.card_trailmap, group, false))
                            holder.mapView.onCreate(null)
                            holder.mapView.onResume()
                            val trailMap = holder.mapView
                            val app = this.application
                            trailMap.markerSites = HashMap()
                            trailMap.siteMarkers = HashMap()
                            trailMap.getMapAsync(MapSetupCallback(trailMap, app))
                            holder.mapView.setNavigator(fragment.navigator)
                            fragment.mapHolder = holder
                        } else {
                            Timber.d("Mapview exists")
                            Timber.d("Mapview parent:" + fragment.mapHolder!!.itemView.parent)
                            // Later map rows reuse the same holder. Its item view is detached from
                            // any old parent, and the map view is removed and re-added inside its
                            // own container before being handed back.
                            if (fragment.mapHolder!!.itemView.parent != null) {
                                Timber.d("Map view removing view ...")
                                (fragment.mapHolder!!.itemView.parent as ViewGroup).removeView(fragment.mapHolder!!.itemView)
                            }
                            val mapContainer = fragment.mapHolder!!.itemView as ViewGroup
                            Timber.d("Removing view map view holder")
                            mapContainer.removeView(fragment.mapHolder!!.mapView)
                            Timber.d("Adding mapholder mapview")
                            mapContainer.addView(fragment.mapHolder!!.mapView)
                            val state = fragment.mapHolder!!.mapView.getState()
                            Timber.d("Existing mapview state:" + state)
                            // The stored map view state is checked by ordinal, and onResume is
                            // called again unless the ordinal is 2.
                            if (state.ordinal != 2) {
                                fragment.mapHolder!!.mapView.onResume()
                            }
                        }
                        val mapView: MapView = fragment.mapHolder!!.mapView
                        val scheme = fragment.displayable!!.resource as LoyaltyScheme?
                        Timber.d("Updating()")
                        // Marker updates are requested here at creation as well as in every bind
                        // of the map row.
                        mapView.getMapAsync(SiteMarkerUpdater(mapView, scheme, 1))
                        // The same MapHolder object is returned every time a map row is created.
                        sectionHolder = fragment.mapHolder
                    }
                    3 -> {
                        val detailResourceCard = inflater.inflate(R.layout.detail_card_resource, group, false)
                        sectionHolder = ResourceViewHolder(detailResourceCard)
                        // Margins are set in raw pixels. If the list has a type 3 item and no type
                        // 6 item, the margin becomes 150 then 300. With neither, 150 is added to
                        // the layout's own margin.
                        val layoutParams: ViewGroup.MarginLayoutParams = detailResourceCard.layoutParams as RecyclerView.LayoutParams
                        if (hasSectionType(3)) {
                            layoutParams.bottomMargin = 150
                        }
                        if (!hasSectionType(6)) {
                            layoutParams.bottomMargin += 150
                        }
                        detailResourceCard.layoutParams = layoutParams
                    }
                    4 -> {
                        val view = inflater.inflate(R.layout.default_section_header, group, false)
                        sectionHolder = DetailViewHolderFactory.SimpleViewHolder(view)
                    }
                    5 -> {
                        val view = inflater.inflate(R.layout.site_detail_card, group, false)
                        sectionHolder = SiteViewHolder(view)
                    }
                    6 -> {
                        val inflate = inflater.inflate(R.layout.card_save_to_pay, group, false)
                        sectionHolder = DetailViewHolderFactory.SimpleViewHolder(inflate)
                    }
                    7 -> {
                        val view = inflater.inflate(R.layout.card_membershipnumber, group, false)
                        sectionHolder = DetailViewHolderFactory.SimpleViewHolder(view)
                    }
                    8 -> {
                        val detailImageCard = inflater.inflate(R.layout.card_membershipphoto, group, false)
                        sectionHolder = DetailViewHolderFactory.SimpleViewHolder(detailImageCard)
                    }
                    9 -> {
                        sectionHolder = DetailViewHolderFactory.createImageViewHolder(inflater, group)
                    }
                    else -> {
                    }
                }
            }
            // An empty plain View stands in whenever nothing was inflated, so the method never
            // returns null.
            if (sectionHolder == null) {
                val view = View(group.context)
                sectionHolder = DetailViewHolderFactory.SimpleViewHolder(view)
            }
            return sectionHolder
        }

        /**
         * Called when the item list changes; redraws everything only when a type 1 item is
         * present.
         */
        override fun onItemsChanged() {
            run breaking@ {
                // Stops at the first barcode item (type 1), so redrawAll() runs at most once per change.
                items!!.forEach {
                    if (it.type == 1) {
                        redrawAll()
                        return@breaking
                    }
                }
            }
        }

        /**
         * Scans every item. It is true when any item has this type.
         */
        fun hasSectionType(type: Int): Boolean {
            // Does not stop at the first match; every item is visited.
            var found = false
            items!!.forEach {
                if (it.type == type) {
                    found = true
                }
            }

            return found
        }
    }


    /**
     * Holder for the trail map row. The map view is looked up once in the constructor, so the
     * layout must contain card_trailmap_mv.
     */
    class MapHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        var mapView: LoyaltyTrailMapView = view.findViewById(R.id.card_trailmap_mv)
    }

    /**
     * A section type code plus an optional card. getItems sets the card only on the nearby site
     * rows, type 6.
     */
    class SectionItem(
        var type: Int,
        var displayable: DisplayableCard?
    ) {
        override fun toString(): String {
            return "LoyaltyDetailSectionItem section: " + SectionTypes.nameOf(type) + " disp: " + displayable
        }

        companion object {
            @JvmStatic
            fun sectionOf(type: Int): SectionItem {
                return SectionItem(type, null)
            }
        }
    }

    /**
     * Applies a newer copy of the card: the current displaySite is kept, getItems runs for its
     * side effects of refilling nearbySites and retinting the footer while its returned list is
     * not used here, and the footer buttons are refreshed. The save button listener is cleared. A
     * one-shot layout listener adjusts the footer height after the next layout and removes itself.
     */
    override fun onCardUpdated(card: DisplayableCard) {
        synchronized(this.lock) {
            this@LoyaltyDetailFragment.displayable = DisplayableCard.withDisplaySite(card, this@LoyaltyDetailFragment.displayable!!.displaySite)
        }

        getItems()
        updateFooterButtons(this@LoyaltyDetailFragment.displayable!!)
        saveButtonContainer.setOnClickListener(null)

        val view = this@LoyaltyDetailFragment.recyclerView
        if (view != null) {
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@LoyaltyDetailFragment.adjustFooterHeight()
                    val view = this@LoyaltyDetailFragment.recyclerView
                    if (view != null) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
        // Navigation is refreshed last, after the card and footer have been updated.
        UiHelper.updateNavigation(this@LoyaltyDetailFragment.hostActivity as WhiteLabelMainActivity, this@LoyaltyDetailFragment.whiteLabelApplication)
    }

    /**
     * The backdrop is the scheme's card image URL; the resource must be a LoyaltyScheme.
     */
    override fun getBackdropUrl(): String? {
        return (this.displayable!!.resource as LoyaltyScheme).getCardImageUrl()
    }

    override fun createAdapter(): BaseDetailFragment.SectionAdapter<SectionItem> {
        return LoyaltySectionAdapter(this)
    }

    override fun createItemDecorations(): MutableList<RecyclerView.ItemDecoration> {
        // A single decoration with zero spacing on all sides.
        return Collections.singletonList<RecyclerView.ItemDecoration>(SpacingItemDecoration(0, 0, 0, 0))
    }

    /**
     * Builds the section list in a fixed order: 10, then 9, 8, 1, 2, 3 and 7 when their conditions
     * hold, then 4, then 5 followed by one 6 per nearby site. An in-wallet UNIQUE scheme with no
     * preferences and no passbook URL gives [10, 3, 4].
     */
    override fun getItems(): List<SectionItem> {
        val allSections = ArrayList<SectionItem>()

        allSections.clear()
        // The preference "nearbySites" gives how many sites to ask for, 1 when unset, measured
        // against the cached sites and the last known location.
        val nearby = this.displayable!!.getNearbySites(this.whiteLabelApplication!!.appCache.configuration.preferences.getInt("nearbySites", 1), this.whiteLabelApplication!!.appCache.getSites(), this.whiteLabelApplication!!.getLastLocation())
        this.nearbySites!!.clear()
        this.nearbySites!!.addAll(nearby)
        // The footer is tinted at about ten percent of the secondary text colour when sites exist,
        // otherwise filled with the plain card base colour.
        if (!this.nearbySites!!.isEmpty()) {
            val footer = this.footerView
            val themeHolder = (footer.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
            footer.setBackgroundColor(ColorUtils.setAlphaComponent(themeHolder.getColour(ThemeHolder.ThemeColor.textSecondary), 26))
        } else {
            val footer = this.footerView
            val themeHolder = (footer.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
            footer.setBackgroundColor(themeHolder.getColour(ThemeHolder.ThemeColor.cardBase))
        }
        val membershipEnabled = this.displayable!!.isInWallet()
        val scheme = displayable!!.resource as LoyaltyScheme?
        val isInternational = this.whiteLabelApplication!!.appCache.configuration.isInternational()
        // Stamps need the card in the wallet and a UNIQUE or ORDERED collection type.
        val showStamps = membershipEnabled && ((this.displayable!!.resource as LoyaltyScheme).getCollectionType() == LoyaltySchemeCollectionType.UNIQUE || (this.displayable!!.resource as LoyaltyScheme).getCollectionType() == LoyaltySchemeCollectionType.ORDERED)
        // The barcode needs the card in the wallet, a non-empty transaction id, and either a
        // SURPRISE scheme or an ANY scheme when the configuration is not international. The points
        // object is dereferenced without a null check.
        val showBarcode = membershipEnabled && !StringUtils.isEmpty((this.displayable!!.resource as LoyaltyScheme).getLoyaltyPoints().getTransactionId()) && ((this.displayable!!.resource as LoyaltyScheme).getCollectionType() == LoyaltySchemeCollectionType.SURPRISE || !isInternational && (this.displayable!!.resource as LoyaltyScheme).getCollectionType() == LoyaltySchemeCollectionType.ANY)
        // The single image stamp needs the card in the wallet, an ANY collection type and a stamp
        // image URL.
        val showImageStamp = membershipEnabled && ((this.displayable!!.resource as LoyaltyScheme).getCollectionType() == LoyaltySchemeCollectionType.ANY && (this.displayable!!.resource as LoyaltyScheme).getStampImageUrl() != null)
        // Nearest-store rows are allowed only when stamps are hidden and the type is ANY or
        // SURPRISE; wallet membership does not matter.
        val showNearestStore = !showStamps && (scheme!!.getCollectionType() === LoyaltySchemeCollectionType.ANY || scheme.getCollectionType() === LoyaltySchemeCollectionType.SURPRISE)
        // Save-to-pay needs the card in the wallet, a passbook URL, passbook enabled in app
        // settings, and the user preference allowing the feature.
        val showSaveToPay = membershipEnabled && !StringUtils.isEmpty(scheme!!.getLoyaltyPoints()
            .getPassbookUrl()) && this.whiteLabelApplication!!.getAppSettings().isPassbookEnabled() && this.whiteLabelApplication!!.userPrefs.isSaveToPayFeatureAllowed()
        allSections.add(SectionItem.sectionOf(10))
        // The membership photo row depends on the "showMembershipPhoto" preference, false when
        // unset.
        if (this.whiteLabelApplication!!.appCache.configuration.preferences.getBoolean("showMembershipPhoto", false) && membershipEnabled) {
            allSections.add(SectionItem.sectionOf(9))
        }
        // The membership number row also needs a consumer with a non-empty membership number.
        if (membershipEnabled && this.whiteLabelApplication!!.appCache.configuration.preferences.getBoolean("showMembershipNo", false) && this.whiteLabelApplication!!.getConsumer() != null && !StringUtils.isEmpty(this.whiteLabelApplication!!.getConsumer()!!.getMembershipNumber())) {
            allSections.add(SectionItem.sectionOf(8))
        }
        if (showBarcode) {
            allSections.add(SectionItem.sectionOf(1))
        }
        if (showImageStamp) {
            allSections.add(SectionItem.sectionOf(2))
        }
        if (showStamps) {
            allSections.add(SectionItem.sectionOf(3))
        }
        if (showSaveToPay) {
            allSections.add(SectionItem.sectionOf(7))
        }
        allSections.add(SectionItem.sectionOf(4))
        // The header (5) and the site rows (6) are added together or not at all, so a header never
        // appears without sites.
        if (showNearestStore && this.showSiteSection && !this.nearbySites!!.isEmpty()) {
            allSections.add(SectionItem.sectionOf(5))
            for (i in this.nearbySites!!.indices) {
                allSections.add(SectionItem(6, this.nearbySites!!.get(i)))
            }
        }
        return allSections
    }

    /**
     * Walks the reward tiers and acts on the first one whose point value equals the stamp's, or,
     * for a single stamp, equals reward. A stamp with no tier has point value 0, so it matches
     * only a tier worth 0. The host gets the scheme, the tier and a CollectCallback to confirm or
     * cancel.
     */
    override fun onStampCollected(stamp: Stamp, reward: Int) {
        Timber.d("Reward collection for tier with point value: " + stamp.pointValue)
        val scheme = this.displayable!!.resource as LoyaltyScheme?
        for (it in scheme!!.getRewardTiers()) {
            if (it.getPointValue() == stamp.pointValue || (stamp.isSingleStamp && it.getPointValue() == reward)) {
                Timber.d("Actioning reward tier collection ...")
                (this@LoyaltyDetailFragment.screenCallbacks as Listener).onLoyaltyDetailCollectLoyaltyRewardClicked(scheme, it, CollectCallback(scheme, it))
                break
            }
        }
    }

    /**
     * Inner so it can reach the fragment's SDK and collectListener. Confirming starts the reward
     * collection; cancelling does nothing.
     */
    inner class CollectCallback(val scheme: LoyaltyScheme, val tier: RewardTier) : ConfirmationListener {

        override fun onCancel() {}

        override fun onConfirm() {
            this@LoyaltyDetailFragment.podifiSdk.collectLoyaltyReward(this@LoyaltyDetailFragment.collectListener, this.scheme, this.tier)
        }
    }

    /**
     * The host's screenCallbacks is cast to this interface wherever a site, reward or save action
     * happens, so the host must implement it or the cast throws.
     */
    interface Listener {
        fun onLoyaltyDetailPodifiResourceSiteDisplayableClicked(displayableCard: DisplayableCard?)
        fun onLoyaltyDetailCollectLoyaltyRewardClicked(scheme: LoyaltyScheme?, rewardTier: RewardTier?, callback: ConfirmationListener?)
        fun onLoyaltyDetailSaveClicked(loyaltyScheme: LoyaltyScheme?)
    }

    /**
     * Builds a plain-text ACTION_SEND intent from the app's share text. When the text contains the
     * literal token ${name} and a card is present, each occurrence is replaced with the card's
     * name; otherwise the text is sent unchanged.
     */
    fun createShareIntent(): Intent {
        val shareIntent = Intent("android.intent.action.SEND")
        var referFriend = whiteLabelApplication!!.getAppSettings().getShareText()
        if (referFriend.lowercase().contains("\${name}".lowercase())) {
            val card = displayable
            if (card != null) {
                referFriend = referFriend.replace("\${name}", card.getName())
            }
        }
        shareIntent.putExtra("android.intent.extra.TEXT", referFriend)
        shareIntent.type = "text/plain"
        return shareIntent
    }

    /**
     * The card is restored from the arguments only when none was set already. The menu is enabled
     * only when share text exists, pendingAnimators starts empty, and missing display attributes
     * fall back to DisplayAttributes.standard().
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Timber.d("LoyaltyDetailFragment onCreate()")
        val args = BundleUtils.orEmpty(arguments)
        if (displayable == null) {
            displayable = CardArguments.fromBundle(args.getBundle(KEY_DISPLAYABLE))
        }
        Timber.d("displayable:" + displayable + " displaySite:" + displayable!!.displaySite)
        // Runs before any map holder exists, so the navigator is ready when the first map row is
        // created.
        navigator = screenCallbacks as LoyaltyTrailMapView.Navigator
        nearbySites = ArrayList()
        setHasOptionsMenu(!StringUtils.isEmpty(whiteLabelApplication!!.getAppSettings().getShareText()))
        pendingAnimators = ArrayList()

        openingAttributes = args.getParcelable<DisplayAttributes>(KEY_DISPLAY_ATTRIBUTES) ?: DisplayAttributes.standard()
        menuItemKey = args.getString(KEY_MENU_IMAGE)
        showSiteSection = openingAttributes!!.showNearbySites
    }

    /**
     * Inflates into the toolbar's menu when the fragment has a toolbar with a menu, otherwise into
     * the given menu. The target is cleared first so repeated calls do not duplicate items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val tb = toolbar
        var targetMenu = menu

        if (tb != null && tb.menu != null) {
            targetMenu = tb.menu
        }
        targetMenu.clear()
        Timber.d("Inflating menu")
        inflater.inflate(R.menu.menu_offer_detail, targetMenu)
        Timber.d("onCreateOptionsMenu for LOYALTY : " + displayable!!.getName())
    }

    /**
     * The map view loses its children, is destroyed and marked DESTROYED, and the holder is
     * dropped so a later map row builds a new one.
     */
    override fun onDestroy() {
        Timber.d("LoyaltyDetailFragment onDestroy()")
        super.onDestroy()
        if (this.mapHolder != null) {
            Timber.d("Mapview on destroy")
            this.mapHolder!!.mapView.removeAllViews()
            this.mapHolder!!.mapView.onDestroy()
            this.mapHolder!!.mapView.setState(LoyaltyTrailMapView.State.DESTROYED)
            this.mapHolder = null
        }
    }

    override fun onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu()
        Timber.d("onDestroyOptionsMenu for LOYALTY : " + displayable!!.getName())
    }

    /**
     * Forwards the low-memory signal to the map. A RemoteException from it is rethrown wrapped in
     * RuntimeRemoteException.
     */
    override fun onLowMemory() {
        Timber.d("LoyaltyDetailFragment onLowMemory()")
        super.onLowMemory()
        if (this.mapHolder != null) {
            Timber.d("Mapview on low memory")
            val map: MapView? = this.mapHolder!!.mapView
            if (map != null) {
                try {
                    map.onLowMemory()
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }

            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Timber.d("Menu item clicked")
        // Only the share item is handled here; every other item goes to the superclass.
        return if (item.itemId == R.id.menu_item_share) {
            startActivity(Intent.createChooser(createShareIntent(), getLocalizedString(R.string.EE_SHARE)))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The wallet listener is removed and the map is paused and marked PAUSED. The activity's
     * toolbar is reset unless this fragment is nested in a DetailFragment.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("LoyaltyDetailFragment onPause()")
        this.whiteLabelApplication!!.appCache.removeListener(this.walletListener)
        if (this.mapHolder != null) {
            Timber.d("Mapview on pause")
            this.mapHolder!!.mapView.onPause()
            this.mapHolder!!.mapView.setState(LoyaltyTrailMapView.State.PAUSED)
        }
        if (parentFragment !is DetailFragment) {
            (hostActivity as WhiteLabelMainActivity).resetToolbar()
        }
    }

    /**
     * Before super.onResume, the card is refreshed from the wallet, the listener added, the map
     * resumed and the activity's observer told about the card.
     */
    override fun onResume() {
        nearbySites!!.clear()
        this.termsExpanded = false
        whiteLabelApplication!!.appCache.addListener(this.walletListener)
        Timber.d("LoyaltyDetailFragment onResume() type:" + (this.displayable!!.resource as LoyaltyScheme).getCollectionType())
        stopSwipeRefreshing()
        // Only in-wallet loyalty schemes are checked, and the key is compared with case-sensitive
        // equals, unlike the case-insensitive match in walletListener. The first match replaces
        // the card and keeps the current displaySite.
        val loyaltySchemeKey = (this.displayable!!.resource as LoyaltyScheme).getLoyaltySchemeKey()
        try {
            val cards = whiteLabelApplication!!.appCache.getWalletCards()
            for (displayable in cards) {
                if (displayable.isLoyaltyScheme()) {
                    if (!displayable.isInWallet()) continue
                    val scheme = displayable.resource as LoyaltyScheme
                    if (scheme.getLoyaltySchemeKey().equals(loyaltySchemeKey)) {
                        this.displayable = DisplayableCard.withDisplaySite(DisplayableCard.from(scheme), this.displayable!!.displaySite)
                        break
                    }
                }
            }
            updateFooterButtons(this.displayable!!)
        } catch (e: Exception) {
            Timber.e(e, "failed to search in wallet")
        }

        if (this.mapHolder != null) {
            Timber.d("Mapview on resume")
            // A map holder that already exists is resumed and marked RESUMED.
            this.mapHolder!!.mapView.onResume()
            mapHolder!!.mapView.setState(LoyaltyTrailMapView.State.RESUMED)
        }
        (hostActivity as WhiteLabelMainActivity).displayableObserver.onDisplayableChanged(displayable)
        super.onResume()
    }

    /**
     * The map view's state is written into the same Bundle as the fragment's.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        Timber.d("LoyaltyDetailFragment onSaveInstanceState()")
        super.onSaveInstanceState(bundle)
        if (this.mapHolder != null) {
            Timber.d("Mapview on save instance state")
            this.mapHolder!!.mapView.onSaveInstanceState(bundle)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The save button gets a listener only for cards not yet in the wallet; onCardUpdated
        // clears it again later.
        if (!this.displayable!!.isInWallet()) {
            saveButtonContainer.setOnClickListener { (screenCallbacks as Listener).onLoyaltyDetailSaveClicked(this@LoyaltyDetailFragment.displayable!!.resource as LoyaltyScheme) }
        }
        // The share button shows the same chooser as the share menu item and is always made
        // visible.
        shareButton.setOnClickListener { startActivity(Intent.createChooser(createShareIntent(), getLocalizedString(R.string.EE_SHARE))) }
        shareButton.visibility = View.VISIBLE
    }

    override fun onCardClicked(card: DisplayableCard) {
        super.onCardClicked(card)
    }

    /**
     * Deleting an item has no effect on this screen.
     */
    override fun onItemDeleted(card: DisplayableCard) {

    }

    override fun getTransitionName(): String? {
        // arguments is dereferenced with !!, so the fragment must have been given arguments, as
        // newInstance does.
        return arguments!!.getString(KEY_TRANSITION_NAME)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return super.onCreateView(layoutInflater, viewGroup, bundle)
    }

    override fun getTitle(): String? {
        // Null when no card is set.
        return displayable?.getName()
    }

    companion object {
        /**
         * Argument keys are prefixed with the class's full name, so they cannot clash with keys
         * from other classes sharing the same Bundle.
         */
        @JvmField
        val KEY_DISPLAYABLE = LoyaltyDetailFragment::class.java.name + ".key.displayable"

        @JvmField
        val KEY_TRANSITION_NAME = LoyaltyDetailFragment::class.java.name + ".key.transitionName"

        @JvmField
        val KEY_DISPLAY_ATTRIBUTES = LoyaltyDetailFragment::class.java.name + ".key.displayAttributes"

        @JvmField
        val KEY_MENU_IMAGE = LoyaltyDetailFragment::class.java.name + ".key.menuImageKey"

        /**
         * Packs the card through CardArguments.toBundle together with the transition name, the
         * display attributes and the menu image key. Null display attributes are replaced by
         * DisplayAttributes.standard(), so onCreate always finds a value.
         */
        @JvmStatic
        fun newInstance(displayableCard: DisplayableCard, transition: String?, displayAttributes: DisplayAttributes?, menu: String?): LoyaltyDetailFragment {
            val fragment = LoyaltyDetailFragment()
            val cardBundle = CardArguments.toBundle(displayableCard)
            val fragmentArgs = Bundle()
            fragmentArgs.putBundle(KEY_DISPLAYABLE, cardBundle)
            fragmentArgs.putString(KEY_TRANSITION_NAME, transition)
            fragmentArgs.putParcelable(KEY_DISPLAY_ATTRIBUTES, displayAttributes ?: DisplayAttributes.standard())
            fragmentArgs.putString(KEY_MENU_IMAGE, menu)
            fragment.arguments = fragmentArgs
            return fragment
        }
    }
}
