package app.messages;

import android.location.Location;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

/**
 * Receives the device's location fixes from the Geolocator and hands each one to the
 * application, which decides whether a new search is worth running.
 */
public final class LocationListener implements android.location.LocationListener {

    public final WhiteLabelApplication application;

    public LocationListener(WhiteLabelApplication application) {
        this.application = application;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            application.onLocationUpdate(location);
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, android.os.Bundle extras) {
    }
}
