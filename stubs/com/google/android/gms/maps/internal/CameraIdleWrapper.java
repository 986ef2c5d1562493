// Stand-in for the Google Maps SDK's internal wrapper that hands a camera-idle listener to the
// map's delegate (GoogleMap.Delegate.setOnCameraIdleListener). See README "Stand-ins".
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.GoogleMap;

public final class CameraIdleWrapper {
    private final GoogleMap.OnCameraIdleListener listener;

    public CameraIdleWrapper(GoogleMap.OnCameraIdleListener listener) {
        this.listener = listener;
    }

    public void onCameraIdle() {
        listener.onCameraIdle();
    }
}
