// Stand-in for the Google Maps SDK GoogleMap, under the short name the code uses: field a is the
// map's delegate, a(options) adds a marker, and a_3 is the info-window adapter. It is the same
// map as maps.MapController (its subclass), which holds the plain map's working parts.
package g8;

import com.google.android.gms.maps.MapView;

import maps.MapController;

public class a_2 extends MapController {
    public final MapController.Delegate a;

    public a_2(MapView view) {
        super(view);
        this.a = delegate;
    }

    /** Adds a marker from options whose title (e) and icon (n) were set as fields. */
    public final i8.b_2 a(i8.c_2 options) {
        if (options.e != null) {
            options.setTitle(options.e);
        }
        if (options.n != null) {
            options.setIcon(options.n);
        }
        return (i8.b_2) addMarker(options);
    }

    /** The info-window adapter: e gives the whole window, c only its contents. */
    public interface a_3 extends MapController.InfoAdapter {
        android.view.View e(i8.b_2 marker);

        android.view.View c(i8.b_2 marker);
    }
}
