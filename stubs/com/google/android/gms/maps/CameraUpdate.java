// Stand-in for the Google Maps SDK camera move: either a full camera position, or a box of
// points that the camera must fit in the map's frame. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final CameraPosition position;
    public final LatLngBounds bounds;
    /** Space in pixels kept between the box and the map's edges. */
    public final int padding;

    public CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this(position, bounds, 0);
    }

    public CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
