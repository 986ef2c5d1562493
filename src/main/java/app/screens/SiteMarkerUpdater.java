/*
 * Fills a Google map once it is ready, in one of two modes chosen by a kind code fixed at
 * construction. Kind 0 rebuilds a SiteLocatorFragment's clustered site markers from a list of
 * sites. Every other kind redraws a LoyaltyTrailMapView with one coloured marker per stamp site of
 * a loyalty scheme, and records each site's stamp state and marker in the view's maps. Target and
 * data are cast to the types each mode expects, so a mismatch throws ClassCastException.
 */
package app.screens;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.LoyaltySchemeBalanceStampCollection;
import com.vallera.podifi.android.sdk.model.LoyaltySchemeCollectionType;
import com.vallera.podifi.android.sdk.model.Site;

import java.util.HashSet;
import java.util.List;

import app.clustering.SiteClusterItem;

import timber.log.Timber;

public final class SiteMarkerUpdater implements OnMapReadyCallback {
   public final int kind;
   public final Object target;
   public final Object data;

   public SiteMarkerUpdater(Object target, Object data, int kind) {
      this.kind = kind;
      this.target = target;
      this.data = data;
   }

   @Override
   public final void onMapReady(GoogleMap googleMap) {
      switch (this.kind) {
         case 0: {
            SiteLocatorFragment fragment = (SiteLocatorFragment) this.target;
            List sites = (List) this.data;
            Algorithm algorithm = fragment.clusterManager.getAlgorithm();
            // The algorithm lock is held only while its items are cleared. siteItems, a HashSet,
            // is then rebuilt from scratch, so items equal under SiteClusterItem's equals appear
            // once.
            algorithm.lock();
            // try/finally makes sure unlock() runs even when the call between throws.
            try {
               algorithm.clearItems();
            } finally {
               algorithm.unlock();
            }
            fragment.siteItems.clear();
            for (Site site : (List<Site>) sites) {
               SiteClusterItem item;
               // Null sites, sites without a location, and items whose position is null are logged
               // and left out of the clusters.
               if (site != null && site.getLocation() != null) {
                  item = new SiteClusterItem(site);
               } else {
                  item = null;
               }
               if (item != null && item.position != null) {
                  fragment.siteItems.add(item);
                  continue;
               }
               Timber.d("Not adding site:" + site + " with location:" + (site != null ? site.getLocation() : null), new Object[0]);
            }
            ClusterManager clusterManager = fragment.clusterManager;
            HashSet items = fragment.siteItems;
            Algorithm clusterAlgorithm = clusterManager.getAlgorithm();
            // All kept items are added under the lock in one call; cluster() then recomputes the
            // clusters from the new set.
            clusterAlgorithm.lock();
            try {
               clusterAlgorithm.addItems(items);
            } finally {
               clusterAlgorithm.unlock();
            }
            fragment.clusterManager.cluster();
            return;
         }
         default: {
            LoyaltyTrailMapView mapView = (LoyaltyTrailMapView) this.target;
            // Old state is dropped before drawing: the view's state and marker maps are emptied
            // and the map is cleared.
            mapView.loyaltyScheme = (LoyaltyScheme) this.data;
            mapView.siteStates.clear();
            mapView.markers.clear();
            try {
               // The map is cleared through its delegate; a RemoteException from that call is
               // rethrown unchecked as RuntimeRemoteException.
               googleMap.delegate.clear();
            } catch (RemoteException e) {
               throw new RuntimeRemoteException(e);
            }
            List<LoyaltySchemeBalanceStampCollection> stampCollection = mapView.loyaltyScheme.getLoyaltyPoints()
                  .getStampCollection();
            Timber.d("Updating() colList:" + stampCollection.size(), new Object[0]);
            for (LoyaltySchemeBalanceStampCollection collection : stampCollection) {
               Site site = collection.getSite();
               if (site != null) {
                  Location location = site.getLocation();
                  String name = site.getName();
                  // A site missing a location or a name gets no marker and no state entry; a null
                  // site is logged as an error.
                  if (location != null && name != null) {
                     MarkerOptions markerOptions = new MarkerOptions();
                     markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
                     markerOptions.title(name);
                     // The state starts as AVAILABLE and is changed by the collection-type rules
                     // below.
                     LoyaltyTrailMapView.StampState state = LoyaltyTrailMapView.StampState.AVAILABLE;
                     LoyaltyTrailMapView.StampState collected = LoyaltyTrailMapView.StampState.COLLECTED;
                     // In an ORDERED scheme a collected stamp is COLLECTED. An uncollected stamp
                     // is AVAILABLE only if its number is the lowest uncollected one; otherwise it
                     // is NOT_YET_AVAILABLE. With stamp 1 collected and stamps 2 and 3 not, stamp
                     // 2 is AVAILABLE and stamp 3 is NOT_YET_AVAILABLE.
                     if (mapView.loyaltyScheme.getCollectionType() == LoyaltySchemeCollectionType.ORDERED) {
                        if (!collection.isCollected()) {
                           int stamp = collection.getStamp();
                           // lowest stamp number that is still uncollected
                           int nextStamp = -1;
                           // The whole stamp list is rescanned for each uncollected stamp. The
                           // first uncollected entry seeds nextStamp and any smaller uncollected
                           // number replaces it; since the current stamp is itself uncollected,
                           // nextStamp never stays -1.
                           for (LoyaltySchemeBalanceStampCollection other : mapView.loyaltyScheme.getLoyaltyPoints()
                                 .getStampCollection()) {
                              if (nextStamp == -1 && !other.isCollected()) {
                                 nextStamp = other.getStamp();
                                 continue;
                              }
                              if (nextStamp > other.getStamp() && !other.isCollected()) {
                                 nextStamp = other.getStamp();
                              }
                           }
                           if (stamp != nextStamp) {
                              state = LoyaltyTrailMapView.StampState.NOT_YET_AVAILABLE;
                           }
                        } else {
                           state = collected;
                        }
                     } else if (mapView.loyaltyScheme.getCollectionType() != LoyaltySchemeCollectionType.UNIQUE
                           || collection.isCollected()) {
                        // This is reached for a non-ORDERED scheme that is not UNIQUE, or whose
                        // stamp is collected, so only an uncollected stamp of a UNIQUE scheme
                        // stays AVAILABLE.
                        state = collected;
                     }
                     float hue = 0.0F;
                     int ordinal = state.ordinal();
                     int integer;
                     // The hue comes from an integer resource chosen by the state's ordinal.
                     // Ordinal 0 uses the collected hue, 1 the available hue and 2 the
                     // not-yet-available hue; any other ordinal keeps hue 0.
                     if (ordinal != 0) {
                        if (ordinal != 1) {
                           if (ordinal == 2) {
                              integer = mapView.getResources()
                                    .getInteger(R.integer.map_marker_colour_hue_not_yet_available);
                              hue = integer;
                           }
                        } else {
                           integer = mapView.getResources()
                                 .getInteger(R.integer.map_marker_colour_hue_available);
                           hue = integer;
                        }
                     } else {
                        integer = mapView.getResources().getInteger(R.integer.map_marker_colour_hue_collected);
                        hue = integer;
                     }
                     // defaultMarker tints the standard pin with the given hue in degrees.
                     markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hue));
                     Marker marker = googleMap.addMarker(markerOptions);
                     // siteStates is keyed by the Site object, and markers by the site's key.
                     mapView.siteStates.put(site, state);
                     mapView.markers.put(site.getSiteKey(), marker);
                  }
                  continue;
               }
               Timber.e("Stamp collection %s has null site!", new Object[]{collection});
            }
            return;
         }
      }
   }
}
