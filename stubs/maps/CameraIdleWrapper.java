// Stand-in for the Google Maps SDK's internal wrapper that hands a camera-idle listener to the
// map's delegate (MapController.Delegate.setOnCameraIdleListener). See README "Stand-ins".
package maps;

public final class CameraIdleWrapper {
    private final MapController.OnCameraIdleListener listener;

    public CameraIdleWrapper(MapController.OnCameraIdleListener listener) {
        this.listener = listener;
    }

    void onCameraIdle() {
        listener.onCameraIdle();
    }
}
