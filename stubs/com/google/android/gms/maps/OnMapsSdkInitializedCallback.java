// Stand-in for the Google Maps SDK OnMapsSdkInitializedCallback: told which renderer
// MapsInitializer chose (a number here). See README "Stand-ins".
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(int renderer);
}
