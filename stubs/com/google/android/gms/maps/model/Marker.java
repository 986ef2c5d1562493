// Stand-in for the Google Maps SDK Marker: a pin on the plain map (GoogleMap), with an id, a
// position, a title and an icon. Changing the icon redraws the pin. See README "Stand-ins".
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private static int nextId;

    private final String id;
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        synchronized (Marker.class) {
            this.id = "m" + nextId++;
        }
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.redraw(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
