// Stand-in for the Google Maps SDK's internal wrapper that hands a marker-click listener to the
// map's delegate (GoogleMap.Delegate.setOnMarkerClickListener). See README "Stand-ins".
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class MarkerClickWrapper {
    private final GoogleMap.OnMarkerClickListener listener;

    public MarkerClickWrapper(GoogleMap.OnMarkerClickListener listener) {
        this.listener = listener;
    }

    public boolean onMarkerClick(Marker marker) {
        return listener.onMarkerClick(marker);
    }
}
