// Stand-in for the Google Maps SDK camera move: either a full camera position, or a box of
// points that the camera must fit in the map's frame. Made by camera.CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final CameraPosition position;
    public final LatLngBounds bounds;

    public CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }
}
