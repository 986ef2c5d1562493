// Stand-in for the Google Maps SDK OnMapReadyCallback: onMapReady(map) is called once the map of
// a MapView is ready (MapView.getMapAsync). See README "Stand-ins".
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
