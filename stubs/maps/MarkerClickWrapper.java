// Stand-in for the Google Maps SDK's internal wrapper that hands a marker-click listener to the
// map's delegate (MapController.Delegate.setOnMarkerClickListener). See README "Stand-ins".
package maps;

import mapmodel.MapMarker;

public final class MarkerClickWrapper {
    private final MapController.OnMarkerClickListener listener;

    public MarkerClickWrapper(MapController.OnMarkerClickListener listener) {
        this.listener = listener;
    }

    boolean onMarkerClick(MapMarker marker) {
        return listener.onMarkerClick(marker);
    }
}
