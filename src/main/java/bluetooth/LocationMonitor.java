/*
 * Registers this object with LocationManager for every enabled provider and relays each fix to the
 * listener. stop() removes the registration from all providers in one call.
 */
package bluetooth;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/**
 * Hands the phone's location updates (each enabled provider, at most once a minute) to the
 * listener while started. Without a location permission nothing comes.
 */
public class LocationMonitor implements LocationListener {

    public interface Listener {
        void onLocationChanged(Location location);
    }

    private final LocationManager locationManager;
    private final Listener listener;

    public LocationMonitor(Context context, Listener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    public void start() {
        try {
            // getProviders(true) returns only the providers that are enabled now. A provider
            // enabled later is not picked up until start() runs again.
            for (String provider : locationManager.getProviders(true)) {
                // The minimum interval is 60000 ms and the minimum distance is 0 m. Callbacks
                // arrive on the main thread's looper.
                locationManager.requestLocationUpdates(provider, 60000, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.w("LocationMonitor", "no location permission");
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationChanged(location);
    }
}
