// Stand-in for the Google Maps SDK BitmapDescriptorFactory: makes marker icons. The plain map
// draws every marker as a coloured pin, so an icon is just its hue. See README "Stand-ins".
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The default marker pin, red (hue 0). */
    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(0f);
    }

    /** A default-shaped marker pin in the given hue (degrees, 0 to 360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
