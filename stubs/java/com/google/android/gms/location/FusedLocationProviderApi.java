// Stand-in for Google Play services' FusedLocationProviderApi, handing on to the platform
// LocationManager: the GPS provider (high accuracy only) and the network provider. Updates come
// on the main Looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : providers(manager, true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        return newest;
    }

    /**
     * Unlike Play services, which returns a PendingResult and calls back on the calling thread's
     * Looper, this stub returns nothing and always delivers on the main Looper. Any priority other
     * than high accuracy uses only the network provider.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, forward);
        LocationManager manager = manager(client);
        for (String provider : providers(manager, request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY))
            manager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null)
            manager(client).removeUpdates(forward);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager manager, boolean gps) {
        List<String> all = manager.getAllProviders();
        List<String> result = new ArrayList<>();
        if (gps && all.contains(LocationManager.GPS_PROVIDER))
            result.add(LocationManager.GPS_PROVIDER);
        if (all.contains(LocationManager.NETWORK_PROVIDER))
            result.add(LocationManager.NETWORK_PROVIDER);
        return result;
    }
}
