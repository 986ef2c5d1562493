// Stand-in for the Google Maps SDK MarkerOptions, under the short names the code uses:
// b1(position), and the fields e (title) and n (icon). It is a mapmodel.MarkerSpec.
package i8;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import mapmodel.MarkerSpec;

public class c_2 extends MarkerSpec {
    public String e;
    public BitmapDescriptor n;

    public final c_2 b1(LatLng position) {
        position(position);
        return this;
    }
}
