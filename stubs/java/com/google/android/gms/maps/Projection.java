// Stand-in for Google Play services' maps Projection: screen points of the map view map linearly
// to LatLng around the camera target, at 256 dp per world width at zoom 0 (Mercator scale at the
// target's latitude).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final float centerX;
    private final float centerY;
    private final double lngPerPx;
    private final double latPerPx;

    Projection(CameraPosition camera, int width, int height, float density) {
        target = camera.target;
        centerX = width / 2f;
        centerY = height / 2f;
        lngPerPx = 360.0 / (256.0 * density * Math.pow(2, camera.zoom));
        latPerPx = lngPerPx * Math.cos(Math.toRadians(target.latitude));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centerY) * latPerPx,
                target.longitude + (point.x - centerX) * lngPerPx);
    }

    Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(centerX + (latLng.longitude - target.longitude) / lngPerPx),
                (int) Math.round(centerY - (latLng.latitude - target.latitude) / latPerPx));
    }
}
