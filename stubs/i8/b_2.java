// Stand-in for the Google Maps SDK Marker, under the short name the code uses: b() is the
// marker's title. It is a mapmodel.MapMarker, the plain map's marker.
package i8;

import maps.MapController;
import mapmodel.MapMarker;
import mapmodel.MarkerSpec;

public class b_2 extends MapMarker {
    public b_2(MapController map, MarkerSpec spec) {
        super(map, spec);
    }

    public final String b() {
        return getTitle();
    }
}
