// Stand-in for the Google Maps SDK marker icon type. The plain map draws every marker as a
// coloured pin, so an icon is just the pin's hue in degrees (0 to 360). See README "Stand-ins".
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    public BitmapDescriptor(float hue) {
        this.hue = ((hue % 360f) + 360f) % 360f;
    }
}
