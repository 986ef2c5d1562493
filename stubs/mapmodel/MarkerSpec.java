// Stand-in for the Google Maps SDK MarkerOptions: what a new marker will be (position, title,
// icon). See README "Stand-ins".
package mapmodel;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerSpec {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerSpec position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
