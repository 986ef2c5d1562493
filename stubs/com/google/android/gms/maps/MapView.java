// Stand-in for the Google Maps SDK MapView. The real map renderer cannot run here, so this is a
// plain view: a flat background on which the map's markers are drawn as coloured pins placed by
// the camera (Web Mercator projection). Tapping a pin reaches the map's marker click listener.
// See README "Stand-ins".
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final String STATE_LAT = "com.google.android.gms.maps.MapView.lat";
    private static final String STATE_LNG = "com.google.android.gms.maps.MapView.lng";
    private static final String STATE_ZOOM = "com.google.android.gms.maps.MapView.zoom";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(229, 227, 223));
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        GoogleMap created = map();
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            created.restoreCamera(savedInstanceState.getDouble(STATE_LAT), savedInstanceState.getDouble(STATE_LNG),
                    savedInstanceState.getFloat(STATE_ZOOM));
        }
    }

    /** Hands the map to the callback on the main thread, after the current work, as the SDK does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map());
                }
            }
        });
    }

    public void onResume() {
        if (map != null) {
            map.layoutMarkers();
        }
    }

    public void onPause() {
        // Nothing animates in the plain map, so there is nothing to pause.
    }

    public void onLowMemory() {
        // The plain map holds no tiles or caches to release.
    }

    public void onDestroy() {
        destroyed = true;
        if (map != null) {
            map.release();
        }
        map = null;
        removeAllViews();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null && outState != null) {
            outState.putDouble(STATE_LAT, map.getCameraPosition().target.latitude);
            outState.putDouble(STATE_LNG, map.getCameraPosition().target.longitude);
            outState.putFloat(STATE_ZOOM, map.getCameraPosition().zoom);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            map.onViewLaidOut();
        }
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }
}
