/*
 * Shows a map screen of sites with clustered markers, a slide-in search results panel and a
 * hand-off to the host for site detail. Site data flows from the application cache to the handler:
 * sitesUpdateListener, or onResume when sites are already cached, posts a refresh message, and
 * SitesHandler rebuilds the markers on the map. setUpMap configures a ready map: it installs the
 * cluster manager and MarkerRenderer, fans camera-idle events out through CameraIdleDispatcher,
 * and sizes the first camera view in handleMapLoaded. The clusterItems set, the lastMapSite user
 * preference and the fragment's arguments bundle are shared state between these paths. onCreate
 * must run before the listener is registered in onResume, and onViewCreated must run before
 * onResume, which relies on searchView.
 */
package app.screens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.SearchView
import callbacks.MapLoadedHandler
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.clustering.ClusterManager
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.AppCache.AppStateListener
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.sdk.model.Site
import app.ui.content.BottomSheetHelper
import app.ui.content.InfoWindowAdapter
import com.google.android.gms.maps.internal.UiSettingsDelegate
import com.google.maps.android.SphericalUtil
import listeners.ClusterClickHandler
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.maps.internal.CameraIdleWrapper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.MarkerClickWrapper
import markers.ClusterSite
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.android.gms.maps.UiSettings
import tasks.DeferredTask
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import timber.log.Timber

/**
 * Site Locator screen fragment class.
 */
class SiteLocatorFragment : BaseFragment() {
    /**
     * Title text comes from the same localized string used as the search hint.
     */
    override val title: String
        get() = getLocalizedString(R.string.EE_EDIT_ACCOUNT_SEARCH_PLACEHOLDER)

    /**
     * Created in setUpMap and nulled in onDestroyView, so anything that dereferences it with !!
     * only works between those two points.
     */
    @JvmField var clusterManager: ClusterManager<ClusterSite>? = null
    /**
     * Set in onCreateView; every MapView lifecycle forward below is skipped once onDestroyView has
     * cleared it.
     */
    var mapView: MapView? = null
    var googleMap: GoogleMap? = null
    /**
     * Assigned in onCreate, before sitesUpdateListener is registered in onResume, so the listener
     * always finds it initialised.
     */
    lateinit var messageHandler: SitesHandler
    /**
     * Kept separately from clusterManager.renderer so highlightMarker can call getMarker without a
     * cast.
     */
    var markerRenderer: MarkerRenderer? = null
    /**
     * Read from the arguments in each onResume; showSiteDetail writes true there, so returning
     * from a site detail re-centres on the saved map position.
     */
    var useLastSavedLocation = false
    @JvmField
    var selectedSite: Site? = null
    var closeButton: View? = null
    var fab: FloatingActionButton? = null
    /**
     * Stays 0 unless the screen opens as an overlay and a context is available; it is then added
     * to the search container's top margin.
     */
    var statusBarHeight = 0
    var searchPanel: FrameLayout? = null
    /**
     * True from the moment the search view gains focus until hideSearchPanel's closing animation
     * finishes. While it is true, a new focus does not start another expand.
     */
    var searchPanelExpanded = false
    lateinit var searchViewContainer: View
    var searchView: SearchView? = null

    val lock = Any()

    /**
     * Application app state listener.
     */
    val sitesUpdateListener: AppStateListener = object : AppStateListener() {
        // Can be called off the main thread. Posting a message means the marker rebuild always
        // runs on the handler's main looper.
        override fun onSitesUpdated() {
            val args = arrayOf<Any?>()
            Timber.d("onSitesUpdated()", *args)
            // generateMarkers removes every pending message of this code, so a burst of updates
            // collapses into one rebuild.
            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_REFRESH_SITES))
        }
    }

    /**
     * Set of cluster items.
     */
    val clusterItems: MutableSet<ClusterSite> = HashSet()

    /** The same set, under the name SiteMarkerUpdater fills it by. */
    @JvmField
    val siteItems = clusterItems as HashSet<ClusterSite>

    val sitesBuffer = ArrayList<Any?>()

    /**
     * Registered on the host's fragment manager in onViewCreated and removed again in
     * onDestroyView.
     */
    val backStackListener = BackStackListener(this)

    /**
     * The screen manages its own toolbar, so the base toggle toolbar is turned off.
     */
    override fun hasToggleToolbar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val args = arrayOf<Any?>()
        Timber.d("OnCreate()", *args)
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Created before any listener that posts to it is registered.
        messageHandler = SitesHandler(this)
        // A missing arguments bundle or a missing entry falls back to the standard display
        // attributes, so openingAttributes is never null after this point.
        val parcelable = BundleUtils.orEmpty(arguments).getParcelable<DisplayAttributes>(ARG_DISPLAY_ATTRIBUTES)
        val defaults = DisplayAttributes.standard()
        openingAttributes = parcelable ?: defaults
        menuItemKey = BundleUtils.orEmpty(arguments).getString(ARG_MENU_KEY)
    }

    /**
     * Inflates the map layout, forwards the saved state to MapView, starts asynchronous map
     * loading and asks the application to fetch sites.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arrayOf<Any?>()
        Timber.d("OnCreateView()", *args)
        val view = inflater.inflate(R.layout.fragment_sitelocator, container, false)
        mapView = view.findViewById(R.id.fragment_sitelocator_mapview)
        searchPanelExpanded = false
        val siteClickListener = SiteClickListener(this)

        // Generate map cluster rendering
        val infoWindowAdapter = InfoWindowAdapter((hostActivity as WhiteLabelMainActivity).layoutInflater)
        val cameraIdleListener = MapCameraIdleListener(this)
        Timber.d("map view:%s", mapView)
        if (mapView != null) {
            // MapView requires its lifecycle calls to be forwarded. onCreate must come before
            // getMapAsync and before the later onResume, onPause and onDestroy forwards.
            mapView!!.onCreate(savedInstanceState)
            mapView!!.setClickable(false)
            // The callback runs later, on the main thread, once the GoogleMap is ready. The site
            // click listener, info window adapter and camera idle listener travel with it.
            mapView!!.getMapAsync(MapReadyCallback(this, siteClickListener, infoWindowAdapter, cameraIdleListener))
        }

        // Fetch the sites
        whiteLabelApplication!!.searchSites(null)
        // Watches window focus for the whole inflated view. It is never unregistered here and ends
        // with the view tree.
        view.getViewTreeObserver().addOnWindowFocusChangeListener(WindowFocusListener(this))
        return view
    }

    /**
     * Moves the camera so that the start location and the nearby sites are visible.
     */
    fun handleMapLoaded(map: GoogleMap?) {
        // Precedence for the centre: the saved map position (only when useLastSavedLocation is
        // set), then the device's last location, then build-time coordinates from dimension
        // resources. Bounds are a box with that centre reaching to the fifth nearest cached site.
        val application = whiteLabelApplication
        val mainActivity = hostActivity as WhiteLabelMainActivity?
        if (map != null && application != null && mainActivity != null) {
            val args = arrayOf<Any?>(useLastSavedLocation)
            Timber.d("handleMapLoaded(GoogleMap map) using last saved loc:%s", *args)
            val prefs = application.userPrefs
            // A missing preference reads as 0.0, and a 0 coordinate is treated as "not saved"
            // below.
            val savedLatitude = prefs.preferences.getFloat(AppPreferences.mapLastLat, 0.0f)
            val savedLongitude = prefs.preferences.getFloat(AppPreferences.mapLastLon, 0.0f)
            val latitude = savedLatitude.toDouble()
            val longitude = savedLongitude.toDouble()
            // BigDecimal compares exact values. Both coordinates must be non-zero, so a saved
            // point lying exactly on the equator or the prime meridian counts as unsaved.
            var location: Location?
            if (BigDecimal.valueOf(latitude).compareTo(BigDecimal.ZERO) != 0
                && BigDecimal.valueOf(longitude).compareTo(BigDecimal.ZERO) != 0
            ) {
                location = Location(AppPreferences::class.java.simpleName)
                location.latitude = latitude
                location.longitude = longitude
            } else {
                location = null
            }
            // A saved position is ignored unless the arguments asked for it. For example, a fresh
            // open with useLastSavedLocation false always uses the device location.
            if (location == null || !useLastSavedLocation) {
                location = application.getLastLocation()
                if (location == null) {
                    Timber.d("Cannot get user location, using build time values")
                    location = Location(SiteLocatorFragment::class.java.simpleName)
                    location.latitude = ResourceUtils.getFloat(
                        mainActivity,
                        R.dimen.fragment_sitelocator_map_startstate_targetlat, 0.0f
                    ).toDouble()
                    location.longitude = ResourceUtils.getFloat(
                        mainActivity,
                        R.dimen.fragment_sitelocator_map_startstate_targetlon, 0.0f
                    ).toDouble()
                }
            }
            val radius = application.appCache.getSettings().searchRadius()
            Timber.d("Radius is:%s", radius)
            // Multiplying by 1000 treats the setting as kilometres. A radius of 5 gives 5000 m,
            // which is kept when the chosen site has no location.
            var distance = radius * 1000.0
            val latLng = LatLng(location.latitude, location.longitude)
            val boundsBuilder = LatLngBounds.Builder()
            val sites = application.appCache.sites() as ArrayList<Site>
            // With no cached sites the camera is left where it is.
            if (!sites.isEmpty()) {
                // Use the 5th site (or the last one when there are fewer) to size the bounds
                val site = sites[if (sites.size >= 5) 4 else sites.size - 1]
                if (site.location != null) {
                    val siteLocation = site.location
                    Timber.d("Site:" + site.name + " location is:" + siteLocation)
                    Timber.d("Distance from:" + location + " to:" + siteLocation)
                    // distanceTo returns metres, so this replaces the radius-based value in the
                    // same unit.
                    distance = location.distanceTo(siteLocation).toDouble()
                    Timber.d("Distance in metres to 5th site:%s", distance)
                }
                // Points at the given distance due north, east, south and west (bearings 0, 90,
                // 180, 270) give bounds that reach the chosen distance on each side of the centre.
                boundsBuilder.include(SphericalUtil.computeOffset(latLng, distance, 0.0))
                boundsBuilder.include(SphericalUtil.computeOffset(latLng, distance, 90.0))
                boundsBuilder.include(SphericalUtil.computeOffset(latLng, distance, 180.0))
                boundsBuilder.include(SphericalUtil.computeOffset(latLng, distance, 270.0))
                boundsBuilder.build()
                val view: View? = mapView
                if (view != null) {
                    Timber.d("MapWidth:%s", view.width)
                    Timber.d("MapHeight:%s", mapView!!.height)
                }
                // When a last map site is stored, the camera is left alone here. onResume
                // schedules that site to be shown instead.
                if (application.userPrefs.lastMapSite == null) {
                    try {
                        // Padding 0 fits the bounds to the map edges. newLatLngBounds throws if
                        // the map has no size yet, and that case is caught and logged.
                        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0)
                        Timber.d(CAMERA_UPDATE_MESSAGE)
                        map.animateCamera(cameraUpdate)
                    } catch (e: Exception) {
                        val errorArgs = arrayOf<Any?>()
                        Timber.e(e, "Exception caught while trying to animate camera", *errorArgs)
                    }
                }
            }
            // Returns early so the "not handling" log below is reached only when the map,
            // application or activity is missing.
            return
        }
        val args = arrayOf<Any?>()
        Timber.i("Not handling map loaded as map, activity or app is null", *args)
    }

    /**
     * Sets up the cluster manager, renderer and listeners on a ready map.
     */
    fun setUpMap(
        map: GoogleMap,
        itemClickListener: ClusterManager.OnClusterItemClickListener<ClusterSite>,
        infoWindowAdapter: GoogleMap.InfoWindowAdapter,
        cameraIdleListener: GoogleMap.OnCameraIdleListener
    ) {
        // Without the host activity, neither the cluster manager nor the renderer can be built, so
        // nothing is wired.
        val mainActivity = hostActivity as WhiteLabelMainActivity?
        if (mainActivity == null) {
            val args = arrayOf<Any?>()
            Timber.i("Not handling map ready as activity missing", *args)
            return
        }
        googleMap = map
        // A new manager for each ready map. It replaces any earlier one without clearing it.
        clusterManager = ClusterManager(mainActivity, map)
        val renderer = MarkerRenderer(mainActivity, map, clusterManager!!)
        markerRenderer = renderer

        // Replace the current renderer with the site marker renderer
        val manager = clusterManager!!
        // The manager's initial renderer is stripped of its listeners and its marker collections
        // are emptied, so nothing from it reacts to clicks once MarkerRenderer takes over.
        val currentRenderer = manager.renderer as DefaultClusterRenderer<ClusterSite>
        currentRenderer.onClusterInfoWindowClickListener = null
        currentRenderer.onClusterClickListener = null
        manager.clusterMarkerCollection.clear()
        manager.markerCollection.clear()
        val rendererManager = (manager.renderer as DefaultClusterRenderer<ClusterSite>).clusterManager
        val rendererMarkers = rendererManager.markerCollection
        rendererMarkers.onMarkerDragListener = null
        rendererMarkers.onMarkerClickListener = null
        rendererMarkers.onInfoWindowClickListener = null
        val rendererClusters = rendererManager.clusterMarkerCollection
        rendererClusters.onMarkerDragListener = null
        rendererClusters.onMarkerClickListener = null
        rendererClusters.onInfoWindowClickListener = null
        // onAdd is called after the renderer is assigned, so the new renderer starts listening on
        // the manager it now belongs to.
        manager.renderer = renderer
        renderer.onAdd()
        val newRenderer = manager.renderer as DefaultClusterRenderer<ClusterSite>
        newRenderer.onClusterInfoWindowClickListener = null
        newRenderer.onClusterInfoWindowLongClickListener = null
        newRenderer.onClusterItemInfoWindowClickListener = null
        // The manager's current click listeners are copied onto the new renderer so that both
        // report clicks the same way. They are overwritten with the real listeners just below.
        newRenderer.onClusterClickListener = manager.onClusterClickListener
        newRenderer.onClusterItemClickListener = manager.onClusterItemClickListener
        newRenderer.onClusterItemInfoWindowLongClickListener = null
        // Runs an initial clustering pass with whatever items the algorithm already holds.
        manager.cluster()

        // Register the click listeners and info window adapter
        val listenerManager = clusterManager!!
        // Item clicks are set on both the manager and its renderer so that either dispatch path
        // reaches the same listener. Cluster clicks are handled the same way.
        listenerManager.onClusterItemClickListener = itemClickListener
        val listenerRenderer = listenerManager.renderer as DefaultClusterRenderer<ClusterSite>
        listenerRenderer.onClusterItemClickListener = itemClickListener
        val clusterClickHandler = ClusterClickHandler(this, map)
        listenerManager.onClusterClickListener = clusterClickHandler
        listenerRenderer.onClusterClickListener = clusterClickHandler
        val markerCollection = listenerManager.markerCollection
        markerCollection.infoWindowAdapter = infoWindowAdapter
        // Marker clicks in the item collection go to the manager, which resolves the clicked
        // marker to its ClusterSite.
        markerCollection.onMarkerClickListener = listenerManager
        try {
            // Anything already drawn on the map is removed before the new listeners and the load
            // callback are set. Each RemoteException below is rethrown wrapped in
            // RuntimeRemoteException.
            map.delegate.clear()
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        // The loaded callback is set after the clear, so it applies to the freshly cleared map.
        map.setOnMapLoadedCallback(MapLoadedHandler(this, map))
        val view: View? = mapView
        // The layout listener removes itself before calling handleMapLoaded, so the camera is
        // sized once, on the first layout pass after the map is ready.
        if (view != null && view.viewTreeObserver.isAlive) {
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                @SuppressLint("NewApi")
                override fun onGlobalLayout() {
                    val args = arrayOf<Any?>()
                    Timber.d("onGlobalLayout()", *args)
                    val layoutView: View? = mapView
                    if (layoutView != null) {
                        layoutView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        handleMapLoaded(map)
                    }
                }
            })
        }
        // GoogleMap keeps only one camera-idle listener. The dispatcher lets the cluster manager
        // (which reclusters on idle) and the fragment's listener both receive the event.
        // addIfAbsent stops either being registered twice.
        val cameraIdleDispatcher = CameraIdleDispatcher()
        cameraIdleDispatcher.listeners.addIfAbsent(clusterManager!!)
        cameraIdleDispatcher.listeners.addIfAbsent(cameraIdleListener)
        try {
            map.delegate.setOnCameraIdleListener(CameraIdleWrapper(cameraIdleDispatcher))
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        // The my-location layer is enabled only when the location permission is already held.
        // Without it the map works without the blue dot.
        if (whiteLabelApplication!!.permissionHelper.hasLocationPermission()) {
            try {
                map.delegate.enableMyLocation()
            } catch (e: RemoteException) {
                throw RuntimeRemoteException(e)
            }
        }
        try {
            map.delegate.applyDefaults()
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        val uiSettings = try {
            // The UiSettings is created once and cached on the map. Later calls reuse it.
            if (map.uiSettings == null) {
                map.uiSettings = UiSettings(map.delegate.getUiSettings())
            }
            map.uiSettings
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            (uiSettings.delegate as UiSettingsDelegate).applyDefaults()
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        // This click listener is set directly on the map delegate after the cluster manager
        // wiring. It is the last marker-click listener installed in this method.
        val siteClickListener = SiteClickListener(this)
        try {
            map.delegate.setOnMarkerClickListener(MarkerClickWrapper(siteClickListener))
            return
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun onLowMemory() {
        val args = arrayOf<Any?>()
        Timber.d("OnLowMemory()", *args)
        super.onLowMemory()
        // The low-memory signal is passed on only while the MapView exists.
        if (mapView != null) {
            Timber.d("mapView onLowMemory()")
            mapView!!.onLowMemory()
        }
    }

    override fun onPause() {
        super.onPause()
        val args = arrayOf<Any?>()
        Timber.d("OnPause()", *args)
        // Paired with addListener in onResume, so site updates are handled only while the screen
        // is resumed.
        whiteLabelApplication!!.appCache.removeListener(sitesUpdateListener)
        if (mapView != null) {
            Timber.d("mapView onPause()")
            mapView!!.onPause()
        }
        hideKeyboard()
    }

    /**
     * Reads the theme through mapView's context, so it is valid only while the view exists.
     */
    override val themeStatusBarColor: Int?
        get() = (mapView!!.context.applicationContext as WhiteLabelApplication).appCache.getSettings().themeHolder
            .getColour(ThemeHolder.ThemeColor.statusBarColor)

    override fun onResume() {
        super.onResume()
        val args = arrayOf<Any?>()
        Timber.d("onResume()", *args)
        showConnectionErrorIfOffline()
        val mainActivity = hostActivity as WhiteLabelMainActivity
        val size = UiHelper.getDisplaySize(mainActivity)
        val realSize = UiHelper.getRealDisplaySize(mainActivity)
        // Only logs the navigation bar size: a wider real display gives a side bar, a taller one
        // gives a bottom bar, otherwise Point() is (0,0). For example, size 1080x2200 against real
        // 1080x2340 logs (1080,140).
        Timber.d(
            "Nav bar size:%s",
            if (size.x < realSize.x) Point(realSize.x - size.x, size.y) else if (size.y < realSize.y) Point(
                size.x,
                realSize.y - size.y
            ) else Point()
        )
        // Registered here and removed in onPause, so updates that arrive while paused are not
        // delivered. The delayed refresh below covers that gap.
        whiteLabelApplication!!.appCache.addListener(sitesUpdateListener)
        useLastSavedLocation = BundleUtils.orEmpty(arguments).getBoolean(USE_SAVED_LOCATION, false)
        Timber.d("useLastSavedLocation:%s", useLastSavedLocation)
        Timber.d("OnResume()")
        if (mapView != null) {
            Timber.d("mapView onResume()")
            mapView!!.onResume()
        }

        // Sites init
        val sites = whiteLabelApplication!!.appCache.sites() as ArrayList<Site>
        // An empty cache triggers a fetch, whose completion is reported through the listener. A
        // non-empty cache gets a refresh after one second so markers match the cached list.
        if (sites.isEmpty()) {
            // try and reload the sites now
            whiteLabelApplication!!.searchSites(null)
        } else {
            // set a message to refresh the UI with the sites that may be not loaded!
            messageHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_SITES, 1000)
        }

        // Handle the last map site after a delay
        val lastMapSite = whiteLabelApplication!!.userPrefs.lastMapSite
        // Linear search for the site whose key equals the stored preference. If it is not in the
        // cache, nothing is scheduled.
        if (lastMapSite != null) {
            var mapSite: Site? = null
            for (site in sites) {
                if (site.siteKey == lastMapSite) {
                    mapSite = site
                    break
                }
            }
            if (mapSite != null) {
                // Delayed by one second on the main looper, which gives the map and markers time
                // to be set up first.
                Handler(Looper.getMainLooper()).postDelayed(DeferredTask(this, mapSite), 1000)
            }
        } else if (selectedSite != null && !isSiteDetailShowing) {
            Timber.d("Current sliding panel site is not null, showing site on map")
            setSelectedSite(selectedSite)
        }
        setHasOptionsMenu(true)
        (hostActivity as WhiteLabelMainActivity).resourceHelper.attachToolbar(toolbar, false)
        (hostActivity as WhiteLabelMainActivity).supportInvalidateOptionsMenu()
        // Relies on onViewCreated having set searchView, so the search field never keeps focus on
        // resume.
        searchView!!.clearFocus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val args = arrayOf<Any?>()
        Timber.d("OnSaveInstanceState()", *args)
        super.onSaveInstanceState(outState)
        if (mapView != null) {
            Timber.d("mapView onSaveInstanceState()")
            // Forwards the map's state into the same bundle that onCreateView later passes back to
            // MapView.onCreate.
            mapView!!.onSaveInstanceState(outState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arrayOf<Any?>()
        Timber.d("onViewCreated()", *args)
        // The site view has no pull-to-refresh, matching clearRefreshIndicator below.
        updateSwipeRefresh(false)

        // Search view
        searchViewContainer = view.findViewById(R.id.search_view_container)
        val search: SearchView = view.findViewById(R.id.search_view)
        searchView = search
        search.setQueryHint(
            (search.context.applicationContext as WhiteLabelApplication).appCache.getSettings().themeHolder.getString(
                R.string.EE_EDIT_ACCOUNT_SEARCH_PLACEHOLDER
            )
        )
        // Text changes are forwarded to the search results fragment by its tag.
        searchView!!.setOnQueryTextListener(queryTextListener)
        searchView!!.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // Gaining focus closes any site detail sheet and expands the panel once. Losing
                // focus only clears focus and leaves the panel as it is.
                if (hasFocus) {
                    BottomSheetHelper.dismissBottomSheet(activity)
                    if (!searchPanelExpanded) {
                        // The flag is set before the panel check, so repeated focus events do not
                        // rebuild the results fragment.
                        searchPanelExpanded = true
                        val panel: View? = searchPanel
                        if (panel != null) {
                            panel.setVisibility(View.VISIBLE)
                            val panelArgs = arrayOf<Any?>()
                            Timber.d("Showing search results panel", *panelArgs)
                            try {
                                Timber.d("Setting up SearchResultsFragment")
                                Timber.d("Search panel Y:" + searchPanel!!.getY() + " height:" + searchPanel!!.getHeight())
                                val isFullScreen = openingAttributes.isOverlay
                                val searchFragment: SearchResultsFragment = SearchResultsFragment()
                                val bundle: Bundle = Bundle()
                                // The results fragment is told whether the screen is an overlay,
                                // using the same flag that drives the close button and margins
                                // here.
                                bundle.putBoolean(SearchResultsFragment.IS_FULL_SCREEN, isFullScreen)
                                searchFragment.setArguments(bundle)
                                searchFragment.filterListener = SearchResultListener(this@SiteLocatorFragment)
                                val fragmentManager = childFragmentManager
                                val fragmentTransaction = fragmentManager.beginTransaction()
                                fragmentTransaction.replace(
                                    R.id.fragment_sitelocator_search_panel,
                                    searchFragment,
                                    SEARCH_PANEL_FRAGMENT_TAG
                                )
                                fragmentTransaction.commit()
                                // Runs the transaction immediately, so findFragmentByTag in
                                // queryTextListener can see the fragment as soon as typing starts.
                                fragmentManager.executePendingTransactions()
                            } catch (e: Exception) {
                                val failureArgs = arrayOf<Any?>()
                                Timber.e(e, "Could not set up search results sliding panel", *failureArgs)
                            }
                            // Slides the panel to the top over 300 ms. hideSearchPanel slides it
                            // back down by the display height.
                            searchPanel!!.animate().y(0f).setDuration(300)
                                .setListener(SearchPanelShownListener(this@SiteLocatorFragment))
                            // In non-overlay mode the search bar moves down by the cutout inset.
                            // hideSearchPanel moves it back by the same amount, so the two calls
                            // must stay paired.
                            if (!openingAttributes.isOverlay) searchViewContainer.animate()
                                .yBy(UiHelper.getCutoutTopInset(searchViewContainer).toFloat()).setDuration(300)
                            if (openingAttributes.isOverlay) {
                                val button: View? = closeButton
                                if (button != null) {
                                    button.visibility = View.GONE
                                }
                            }
                        } else {
                            val panelArgs = arrayOf<Any?>()
                            Timber.d(
                                "Expanding search panel - slidingSearchPanelContainer is null, cannot expand!",
                                *panelArgs
                            )
                        }
                    }
                } else {
                    searchView!!.clearFocus()
                }
            }
        })
        fab = view.findViewById(R.id.fab) as FloatingActionButton
        // Every click is handled by a ViewClickAction bound to this fragment.
        fab!!.setOnClickListener(ViewClickAction(this, 2))

        // Set up the toolbar
        setupToolbarToggle(toolbar, false)

        // Set up the slide up search panel
        searchPanel = view.findViewById(R.id.fragment_sitelocator_search_panel)
        // Starts hidden at the origin, filling the parent. Its position is changed only by the
        // show and hide animations.
        searchPanel!!.setVisibility(View.GONE)
        searchPanel!!.setX(0f)
        searchPanel!!.setY(0f)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        searchPanel!!.setLayoutParams(params)

        // In full screen, move the search view below the status bar and show the close button
        val isFullScreen = openingAttributes.isOverlay
        if (isFullScreen) {
            val context = getContext()
            if (context != null) {
                statusBarHeight = UiHelper.getStatusBarHeight(context)
            }
            val layoutParams = searchViewContainer.layoutParams as RelativeLayout.LayoutParams
            // Adds to the existing margin. With no context the height stays 0 and the margin is
            // unchanged.
            layoutParams.topMargin += statusBarHeight
            searchViewContainer.layoutParams = layoutParams
            closeButton = view.findViewById(R.id.close_btn)
            closeButton!!.visibility = View.VISIBLE
            closeButton!!.setOnClickListener(ButtonClickAction(this, 3))
        }

        // Listen for back stack changes
        val hostFragmentManager = (hostActivity as WhiteLabelMainActivity).supportFragmentManager
        // Removed in onDestroyView, so the listener lives as long as the view.
        hostFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun clearRefreshIndicator() {
        val args = arrayOf<Any?>()
        Timber.d("Refresh not supported or handled in site view!", *args)
    }

    val queryTextListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
        // Typed text filters the search panel's list. Returning false leaves SearchView to its
        // default handling of submit and text changes.
        override fun onQueryTextSubmit(query: String?): Boolean {
            return false
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            (childFragmentManager.findFragmentByTag(SEARCH_PANEL_FRAGMENT_TAG) as SearchResultsFragment?)?.applyFilter(newText)
            return false
        }
    }

    /**
     * A null site clears the selection without touching the stored map site. A non-null site is
     * saved as the last map site and its detail is opened.
     */
    fun setSelectedSite(site: Site?) {
        selectedSite = site
        if (site != null) {
            whiteLabelApplication!!.userPrefs.lastMapSite = site.siteKey
            showSiteDetail(site)
        }
    }

    /**
     * True whenever the host activity currently has a bottom sheet.
     */
    val isSiteDetailShowing: Boolean
        get() = BottomSheetHelper.hasBottomSheet(hostActivity as WhiteLabelMainActivity)

    fun showSiteDetail(site: Site) {
        val args = arrayOf<Any?>()
        Timber.d("Showing site detail now!", *args)
        // These arguments are read later: onResume picks up USE_SAVED_LOCATION, and
        // generateMarkers reads and then removes ARG_SITE_KEY.
        BundleUtils.orEmpty(arguments).putBoolean(USE_SAVED_LOCATION, true)
        BundleUtils.orEmpty(arguments).putString(ARG_SITE_KEY, site.siteKey)
        BottomSheetHelper.dismissBottomSheet(hostActivity as WhiteLabelMainActivity)
        (screenCallbacks as SiteDetailListener).onSiteLocatorSiteDetailClicked(site, false)
    }

    /**
     * Listener that is told when a site's detail should be shown.
     */
    interface SiteDetailListener {
        fun onSiteLocatorSiteDetailClicked(site: Site?, fromMap: Boolean)
    }

    /**
     * Centres on the site at the configured search zoom (14 when the dimension is missing), adds
     * it to the clusters if it is not already there, then highlights its marker.
     */
    fun showSiteOnMap(site: Site?) {
        val args = arrayOf<Any?>(site)
        Timber.d("Showing site on map:%s", *args)
        if (site != null && site.location != null && site.siteKey != null) {
            val location: Location = site.location
            val siteKey: String = site.siteKey
            val zoomLevel = ResourceUtils.getFloat(
                hostActivity as WhiteLabelMainActivity,
                R.dimen.fragment_sitelocator_map_search_zoom, 14f
            )
            val cameraUpdate = CameraUpdateFactory
                .newCameraPosition(CameraPosition(LatLng(location.latitude, location.longitude), zoomLevel, 0.0f, 0.0f))
            Timber.d(CAMERA_UPDATE_MESSAGE)
            // The camera move waits for the map through getMapAsync, so it also works while the
            // map is still loading.
            mapView!!.getMapAsync(CameraMoveCallback(cameraUpdate))
            var selectedClusterItem: ClusterSite? = findClusterItemBySiteKey(siteKey)
            if (selectedClusterItem == null) {
                Timber.d("Search found a site that does not exist in our clusters site list!!! Adding it in...")
                selectedClusterItem = if (site.location != null) ClusterSite(site) else null
                if (selectedClusterItem != null) {
                    // Added to both clusterItems and the algorithm. The algorithm is changed only
                    // under its lock, matching the clearing in onDestroyView, and reclustering is
                    // needed for the marker to appear.
                    clusterItems.add(selectedClusterItem)
                    val algorithm = clusterManager!!.algorithm
                    algorithm.lock()
                    try {
                        algorithm.addItem(selectedClusterItem)
                    } finally {
                        algorithm.unlock()
                    }
                    clusterManager!!.cluster()
                }
            }

            // Highlight selected marker
            if (selectedClusterItem != null) {
                highlightMarker(selectedClusterItem)
            }
        } else {
            Timber.w("Cannot show site on map as site is null or location is null or site key is null!")
        }
    }

    /**
     * Highlights a marker.
     * @param clusterItem clusterItem whose marker is highlighted
     */
    fun highlightMarker(clusterItem: ClusterSite) {
        // getMarker returns null when the item has no marker of its own, for example while it is
        // drawn inside a cluster. In that case no icon changes.
        val marker = markerRenderer!!.getMarker(clusterItem)
        if (marker != null) {
            // Every other marker gets the default icon
            val markers = Collections.unmodifiableCollection(clusterManager!!.markerCollection.markers)
            for (m in markers) {
                if (m != null) {
                    // Markers are matched by id. Hue 120 is the library's green, and all other
                    // markers return to the default hue.
                    if (m.id == marker.id) {
                        m.setIcon(BitmapDescriptorFactory.defaultMarker(120f))
                        continue
                    }
                    m.setIcon(BitmapDescriptorFactory.defaultMarker())
                }
            }
        }
    }

    fun findClusterItemBySiteKey(siteKey: String): ClusterSite? {
        // Returns the first item whose site key equals the given key, or null when none does. Cost
        // grows linearly with the number of items.
        for (clusterItem in clusterItems) {
            if (siteKey == clusterItem.site.siteKey) {
                return clusterItem
            }
        }
        return null
    }

    /**
     * Handles the onBackPressed home navigation event.
     */
    override fun handleOnBackPressed(): Boolean {
        // if we have the sliding detail panel open, just close it
        if (!BottomSheetHelper.dismissBottomSheet(activity)) {
            whiteLabelApplication!!.userPrefs.lastMapSite = null
            if (searchPanelExpanded) {
                hideSearchPanel()
                searchView!!.clearFocus()
                return true
            }
            return super.handleOnBackPressed()
        }
        return true
    }

    fun hideSearchPanel() {
        val args = arrayOf<Any?>()
        Timber.d("Hiding search results panel", *args)
        val panel: View? = searchPanel
        if (panel != null) {
            // Slides the panel down by the display height so it ends off screen. Hiding it,
            // showing the FAB and resetting the flag happen only when the animation ends.
            panel.animate().y(UiHelper.getDisplaySize(searchPanel!!.context).y.toFloat())
                .setDuration(300).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        searchView!!.clearFocus()
                        val panelView: View? = searchPanel
                        if (panelView != null) {
                            panelView.visibility = View.GONE
                        }
                        val button: FloatingActionButton? = fab
                        if (button != null) {
                            button.visibility = View.VISIBLE
                        }
                        searchPanelExpanded = false
                    }
                })
            // Reverses the shift made when the panel was shown, in non-overlay mode only.
            if (!openingAttributes.isOverlay) {
                searchViewContainer.animate().yBy(-UiHelper.getCutoutTopInset(searchViewContainer).toFloat())
                    .setDuration(300)
            }
            if (openingAttributes.isOverlay) {
                val button: View? = closeButton
                if (button != null) {
                    button.visibility = View.VISIBLE
                }
            }
        }
        try {
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val searchFragment =
                childFragmentManager.findFragmentByTag(SEARCH_PANEL_FRAGMENT_TAG) as SearchResultsFragment?
            if (searchFragment != null) {
                transaction.remove(searchFragment)
                // commit is asynchronous, so the fragment may still be found by its tag until the
                // transaction runs. Failures are logged and do not stop the panel from hiding.
                transaction.commit()
            }
        } catch (e: Exception) {
            val errorArgs = arrayOf<Any?>()
            Timber.e(e, "Exception caught while removing search fragment from fragment manager", *errorArgs)
        }
    }

    override fun onStop() {
        super.onStop()
        // The stored map site lasts only while the screen is visible, so a later start does not
        // jump back to an old site.
        whiteLabelApplication!!.userPrefs.lastMapSite = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the algorithm under its lock and drops every view and map reference, so later
        // callbacks see null and skip their work.
        sitesBuffer.clear()
        if (clusterManager != null) {
            val algorithm = clusterManager!!.algorithm
            algorithm.lock()
            try {
                algorithm.clearItems()
            } finally {
                algorithm.unlock()
            }
            clusterManager = null
        }
        markerRenderer = null
        if (mapView != null) {
            // MapView.onDestroy is the last lifecycle forward, after which mapView is set to null.
            mapView!!.removeAllViews()
            mapView!!.onDestroy()
            mapView = null
        }
        googleMap = null
        fab = null
        if (searchView != null) {
            searchView!!.setOnQueryTextFocusChangeListener(null)
            searchView!!.setOnQueryTextListener(null)
            searchView = null
        }
        searchPanel = null
        val main: WhiteLabelMainActivity? = hostActivity as WhiteLabelMainActivity?
        if (main != null) {
            val hostFragmentManager = main.supportFragmentManager
            hostFragmentManager.removeOnBackStackChangedListener(backStackListener)
        }
    }

    /**
     * Handler that regenerates the site markers on the main thread.
     */
    class SitesHandler(fragment: SiteLocatorFragment) : Handler(Looper.getMainLooper()) {
        /**
         * A weak reference means pending messages do not keep a destroyed fragment alive.
         * handleMessage does nothing once the fragment has been collected.
         */
        val fragmentRef: WeakReference<SiteLocatorFragment>

        /**
         * Constructor.
         * @param fragment The fragment to handle map marker generation
         */
        init {
            fragmentRef = WeakReference<SiteLocatorFragment>(fragment)
        }

        /**
         * Synchronized on the handler, so two rebuilds never overlap. Marker work only happens
         * while the fragment is added, and the actual update runs once the map is available.
         */
        @Synchronized
        fun generateMarkers(frag: SiteLocatorFragment, sites: List<Site>) {
            val logArgs = arrayOf<Any?>(sites.size)
            Timber.d("generateMarkers() sites:%s", *logArgs)
            if (frag.isAdded) {
                // Drops refresh messages that are still queued, since this rebuild already uses
                // the current site list.
                frag.messageHandler.removeMessages(MESSAGE_REFRESH_SITES)
                Timber.d(
                    "Cluster marker collection size: %s",
                    Collections.unmodifiableCollection(frag.clusterManager!!.markerCollection.markers).size
                )

                // Add cluster items (markers) to the cluster manager.
                val view = frag.mapView
                if (view != null) {
                    view.getMapAsync(SiteMarkerUpdater(frag, sites, 0))
                }
            }
            val bundle = BundleUtils.orEmpty(frag.arguments)
            val key = ARG_SITE_KEY
            val lastSelectedSite: String? = bundle.getString(key)
            Timber.d("Last saved marker site key: %s", lastSelectedSite)
            // The saved key is consumed: it is read once and removed from the arguments.
            if (lastSelectedSite != null) {
                bundle.remove(key)
            }
        }

        override fun handleMessage(msg: Message) {
            try {
                val frag = fragmentRef.get()
                if (frag != null) {
                    val app = frag.whiteLabelApplication
                    if (app != null) {
                        // Passes a copy of the cached list, so the rebuild is not affected by
                        // later changes to the cache.
                        generateMarkers(frag, ArrayList<Site>(app.appCache.sites()))
                    }
                }
            } catch (e: Exception) {
                val failureArgs = arrayOf<Any?>()
                Timber.e(e, "Got exception when generating markers:", *failureArgs)
            }
        }
    }

    /**
     * Forwards camera idle events to every registered listener.
     */
    class CameraIdleDispatcher : GoogleMap.OnCameraIdleListener {
        /**
         * Copy-on-write lets listeners be added while an event is being dispatched. Listeners run
         * in the order they were added.
         */
        val listeners = CopyOnWriteArrayList<GoogleMap.OnCameraIdleListener>()

        override fun onCameraIdle() {
            for (listener in listeners) {
                listener.onCameraIdle()
            }
        }
    }

    /**
     * Marker renderer for the site clusters.
     */
    inner class MarkerRenderer(
        context: Context,
        map: GoogleMap,
        clusterManager: ClusterManager<ClusterSite>
    ) :
        DefaultClusterRenderer<ClusterSite>(
            context,
            map,
            clusterManager
        ) {
        /**
         * Inner class, so it can read the fragment's isAdded and application. Markers are
         * positioned, titled and given the default icon only while the fragment is attached and
         * the site has a location.
         */
        override fun onBeforeClusterItemRendered(item: ClusterSite, markerOptions: MarkerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions)
            if (isAdded) {
                val site: Site = item.site
                val location: Location? = site.location
                val siteName: String? = site.name
                if (location != null) {
                    markerOptions.position(LatLng(location.latitude, location.longitude))
                    markerOptions.title(siteName)
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker())
                }
            }
        }

        /**
         * Keeps a marker green when its item is re-rendered and it matches the stored last map
         * site. Other markers keep their current icon.
         */
        override fun onClusterItemUpdated(item: ClusterSite, marker: Marker) {
            if (whiteLabelApplication != null && whiteLabelApplication!!.userPrefs != null) {
                val lastSelectedSite: String? = whiteLabelApplication!!.userPrefs.lastMapSite
                if (lastSelectedSite != null) {
                    val site: Site? = item.site
                    if (site != null && site.siteKey == lastSelectedSite) {
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker(120f))
                    }
                }
            }
        }
    }

    companion object {
        private const val CAMERA_UPDATE_MESSAGE: String = "Camera update >>>"

        /**
         * Each key is prefixed with the class name so it cannot clash with other entries in a
         * shared bundle.
         */
        @JvmField
        val USE_SAVED_LOCATION: String = SiteLocatorFragment::class.java.name + ".useSavedLocation"

        @JvmField
        val ARG_SITE_KEY: String = SiteLocatorFragment::class.java.name + ".savedMarkerSiteKey"

        @JvmField
        val ARG_DISPLAY_ATTRIBUTES: String = SiteLocatorFragment::class.java.name + ".displayAttributes"

        @JvmField
        val SEARCH_PANEL_FRAGMENT_TAG: String = SiteLocatorFragment::class.java.name + ".searchPanelFragmentTag"

        /**
         * Message code used for posting and for removeMessages in SitesHandler.
         */
        private const val MESSAGE_REFRESH_SITES: Int = 1

        @JvmField
        val ARG_MENU_KEY: String = SiteLocatorFragment::class.java.name + ".menuImageKey"
    }
}
