// Stand-in for the Google Maps SDK OnMapReadyCallback, under the short name the code uses:
// a(map) is called once the map of a MapView is ready (MapView.getMapAsync).
package g8;

public interface c_2 {
    void a(a_2 map);
}
