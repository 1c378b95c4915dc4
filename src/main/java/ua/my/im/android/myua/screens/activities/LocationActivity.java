/*
 * Forwards the activity lifecycle to a MapView: onCreate creates it with the saved state and
 * requests the map asynchronously, and onResume, onPause and onDestroy pass through. onMapReady
 * then reads the coordinate extras, places the marker and moves the camera to zoom 15 without
 * animation.
 */
package ua.my.im.android.myua.screens.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.helpers.Intents;

/**
 * Shows the point of Intents.getLocationIntent with one marker.
 */
public class LocationActivity extends BaseActivity implements OnMapReadyCallback {

    private MapView mapView;

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setupToolbar();
        buildActionBar();
        setTitle(R.string.title_location);
        mapView = (MapView) findViewById(R.id.map);
        // The view has to be created before getMapAsync is called; passing savedInstanceState lets
        // it restore its own state.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A missing extra falls back to 0, so the marker lands at latitude 0, longitude 0 instead
        // of failing.
        LatLng point = new LatLng(getIntent().getDoubleExtra(Intents.EXTRA_LAT, 0),
                getIntent().getDoubleExtra(Intents.EXTRA_LNG, 0));
        map.addMarker(new MarkerOptions().position(point));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map view is paused before super.onPause and destroyed before super.onDestroy, the
        // reverse of the order used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
