/*
 * Converts between LatLng, Location and two-element coordinate lists, and supplies fixed default
 * coordinates. Every list-building method returns latitude at index 0 and longitude at index 1.
 */
package ua.my.im.android.myua.helpers;

import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class LocationHelper {

    public static final LatLng DEFAULT_LOCATION = new LatLng(50.4016974,30.2518236);

    /**
     * For example, LatLng(50.4, 30.25) becomes [50.4, 30.25]; c must not be null.
     */
    public static ArrayList<Double> convertLatLngToArray(@NonNull LatLng c){
        ArrayList<Double> geo = new ArrayList<>();
        geo.add(c.latitude);
        geo.add(c.longitude);
        return geo;
    }

    public static ArrayList<Double> convertCoordinatesToArray(double lat, double lon){
        ArrayList<Double> geo = new ArrayList<>();
        geo.add(lat);
        geo.add(lon);
        return geo;
    }

    /**
     * Keeps the same latitude-then-longitude order as the other converters, and logs each value at
     * error level under the tag "venue" as it is added.
     */
    public static ArrayList<Double> convertCoordinatesToArray(@NonNull Location loc){
        ArrayList<Double> geo = new ArrayList<>();
        geo.add(loc.getLatitude());
        Log.e("venue", " -- lon " + geo.get(0));
        geo.add(loc.getLongitude());
        Log.e("venue", " -- lat " + geo.get(1));
        return geo;
    }

    public static LatLng convertLocationToLatLng(@NonNull Location c){
        return new LatLng(c.getLatitude(), c.getLongitude());
    }
}
