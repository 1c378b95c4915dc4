// Stand-in for Google Play services' maps Marker: a marker the map keeps; the same object is
// handed to the marker click listener (identity equality).
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
