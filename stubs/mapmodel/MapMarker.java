// Stand-in for the Google Maps SDK Marker: a pin on the plain map (maps.MapController), with an
// id, a position, a title and an icon. Changing the icon redraws the pin. See README "Stand-ins".
package mapmodel;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import maps.MapController;

public class MapMarker {
    private static int nextId;

    private final String id;
    private final MapController map;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    public MapMarker(MapController map, MarkerSpec spec) {
        synchronized (MapMarker.class) {
            this.id = "m" + nextId++;
        }
        this.map = map;
        this.position = spec.getPosition();
        this.title = spec.getTitle();
        this.icon = spec.getIcon();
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
