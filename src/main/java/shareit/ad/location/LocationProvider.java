/*
 * Reads the cached network-provider fix through the app context held by ObjectStore and returns
 * its coordinates as text, through one shared instance.
 */
package shareit.ad.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import com.talnero.common.lang.ObjectStore;

/**
 * The device's last known network location as (latitude, longitude) text, or null without the
 * location permission or a fix.
 */
public class LocationProvider {
    private static final LocationProvider sInstance = new LocationProvider();

    public static LocationProvider getInstance() {
        return sInstance;
    }

    public Pair<String, String> getLocation() {
        Context context = ObjectStore.getContext();
        // Only the coarse permission is checked; without it, or without a context, no system
        // service is asked.
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The last known fix is returned as is, with no new request, so it can be old.
            Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location == null ? null : new Pair<>(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        } catch (Exception e) {
            return null;
        }
    }
}
