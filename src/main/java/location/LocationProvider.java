package location;

import android.location.Location;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

/** The device's last known location, as the application's geolocator holds it. */
public final class LocationProvider {

    public final WhiteLabelApplication application;

    public LocationProvider(WhiteLabelApplication application) {
        this.application = application;
    }

    public Location getLastLocation() {
        return application.getLastLocation();
    }
}
