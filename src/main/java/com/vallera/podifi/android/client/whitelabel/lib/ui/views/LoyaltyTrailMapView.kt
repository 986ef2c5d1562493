package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.Site

/**
 * The map of a stamp trail: one marker per site of the scheme's stamps, coloured by whether the
 * stamp is collected, available or not yet available. Tapping a marker opens its site.
 */
class LoyaltyTrailMapView : MapView {
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  /** Opens the site of a tapped marker. */
  interface Navigator {
    fun onLoyaltyDetailPodifiResourceSiteDisplayableClicked(attributes: DisplayableCard?)
  }

  /** Ordinals give the marker colour: 0 collected, 1 available, 2 not yet available. */
  enum class StampState {
    COLLECTED,
    AVAILABLE,
    NOT_YET_AVAILABLE
  }

  /** The host screen's lifecycle as the map last followed it. */
  enum class State {
    DESTROYED,
    PAUSED,
    RESUMED
  }

  @JvmField
  var loyaltyScheme: LoyaltyScheme? = null

  /** The stamp state of each site with a marker. */
  @JvmField
  val siteStates: HashMap<Site, StampState> = HashMap()

  /** The marker of each site, by site key. */
  @JvmField
  val markers: HashMap<String, Marker> = HashMap()

  var markerSites: HashMap<String, Site> = HashMap()
  var siteMarkers: HashMap<Site, String> = HashMap()

  private var navigator: Navigator? = null
  private var state: State = State.PAUSED

  fun setNavigator(navigator: Navigator?) {
    this.navigator = navigator
  }

  fun getState(): State = state

  fun setState(state: State) {
    this.state = state
  }

  /** Opens the site whose marker was tapped; false when the marker is not a site's. */
  fun onMarkerClicked(marker: Marker): Boolean {
    val siteKey = markers.entries.firstOrNull { it.value === marker }?.key ?: return false
    val site = siteStates.keys.firstOrNull { it.siteKey == siteKey } ?: markerSites[siteKey] ?: return false
    navigator?.onLoyaltyDetailPodifiResourceSiteDisplayableClicked(DisplayableCard.fromSite(site))
    return true
  }
}
