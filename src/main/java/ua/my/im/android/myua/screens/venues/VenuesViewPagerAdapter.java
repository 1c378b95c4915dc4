/*
 * Runs a two-page pager whose first page is a venue list and whose second is a venue map. Both
 * pages share one venue list, one request object and one Google API client, all built here. The
 * host calls onStart to ask for location permission; on grant, with the shared list still empty,
 * it connects the client. onConnected then gives both pages the last known location, starts
 * periodic location updates and has the list page load venues. onStop removes updates and
 * disconnects, and star changes from the event bus are written into the list page's entities and
 * refreshed on both pages.
 */
package ua.my.im.android.myua.screens.venues;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.VenueChangedStarEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PermissionHelper;
import ua.my.im.android.myua.objects.roster.VenueEntity;
import ua.my.im.android.myua.objects.roster.Venues;
import ua.my.im.android.myua.view.RadiusSnackbar;

public class VenuesViewPagerAdapter extends PagerAdapter
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Most recent fix passed to both pages; it is null when the fused provider had no last
     * location at connect time.
     */
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    private final BaseActivity activity;
    /**
     * Index 0 must stay the VenuesList and index 1 the VenuesMap, because getList and getMap cast
     * by these indices and getCount reports the array length as the page count.
     */
    private VenueBase[] views;
    /**
     * The same instance is handed to both pages, so whatever either page puts in it is what
     * onStart's emptiness check sees.
     */
    private ArrayList<VenueEntity> venuesItems;

    /**
     * One request object shared by both pages, created here so each page sees the other's changes
     * to it.
     */
    private Venues lastVenueRequest;

    private GoogleServicesFailed listener;

    private boolean isPermGranted;

    public VenuesViewPagerAdapter(BaseActivity ctx) {
        activity = ctx;

        views = new VenueBase[2];

        venuesItems = new ArrayList<VenueEntity>();
        lastVenueRequest = new Venues();
        lastVenueRequest.distance = -1;

        // Pages are built once and reused for the adapter's whole life; the pager only attaches
        // and detaches their layouts.
        views[0] = VenuesList.get(ctx);
        views[0].setVenuesList(venuesItems);
        views[0].setLastVenueRequest(lastVenueRequest);

        views[1] = VenuesMap.get(ctx);
        views[1].setVenuesList(venuesItems);
        views[1].setLastVenueRequest(lastVenueRequest);

        // Must run after both pages exist, because it hands the new client to views[0] and
        // views[1].
        buildGoogleApiClient();

        // Registration lets onEventMainThread receive star events on the main thread; onDestroy
        // unregisters, so it must be called to release this adapter.
        EventBus.getDefault().register(this);
    }

    /*******************************************************************
     * Set Google Service failed callback
     *******************************************************************/

    public interface GoogleServicesFailed {
        void failedToFindServices(String text);
    }

    public void addListener(GoogleServicesFailed listener) {
        this.listener = listener;
    }

    /*******************************************************************
     * Pager Adapter override methods
     *******************************************************************/

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is its layout view itself, as returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Adds the cached layout rather than inflating a new one, so a page keeps its state across
        // detach and reattach.
        collection.addView(views[position].layout, 0);
        return views[position].layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Only detaches the layout; the page object stays in views for the next instantiateItem.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return views.length;
    }

    /*******************************************************************
     * Google API connection methods
     *******************************************************************/

    protected synchronized void buildGoogleApiClient() {
        // Created with defaults here; priority and interval are set in onConnected before the
        // first update request.
        mLocationRequest = LocationRequest.create();
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        views[0].setGoogleClient(mGoogleApiClient);
        views[1].setGoogleClient(mGoogleApiClient);
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 300000 ms is an update every 5 minutes.
        mLocationRequest.setInterval(300000);
        // Updates go to mLocationListener; onStop must pass the same listener to stop them.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
        // The list page gets the location before getVenues so the fetch can use it, which may be
        // null.
        getList().setKnownLocation(mLastLocation);
        getList().getVenues();

        getMap().setKnownLocation(mLastLocation);
        getMap().onConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting immediately makes onConnected run again, re-requesting updates and
        // reloading the list.
        mGoogleApiClient.connect();
    }

    /**
     * Updates only refresh the stored location on both pages; they never trigger a new venue
     * fetch.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("log", "location updated");
            mLastLocation = location;

            getList().setKnownLocation(mLastLocation);

            getMap().setKnownLocation(mLastLocation);
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The three service-availability errors are reported with a message through the listener
        // and dropped if none is set; any other error shows the list page's refresh box instead.
        if (connectionResult.getErrorCode() ==
                ConnectionResult.SERVICE_MISSING) {
            if (listener != null)
                listener.failedToFindServices(activity.getString(R.string.google_services_missing));
        }
        else if (connectionResult.getErrorCode() ==
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            if (listener != null)
                listener.failedToFindServices(activity.getString(R.string.google_services_update_required));
        }
        else if(connectionResult.getErrorCode() ==
                ConnectionResult.SERVICE_DISABLED) {
            if (listener != null)
                listener.failedToFindServices(activity.getString(R.string.google_services_disabled));
        }
        else {
            getList().showRefreshBox(true);
        }
    }

    private VenuesList getList() {
        return (VenuesList) views[0];
    }

    private VenuesMap getMap() {
        return (VenuesMap) views[1];
    }

    /**
     * Must be called by the host each time it starts; without it the client never connects.
     */
    public void onStart() {
        PermissionHelper.checkLocation(new PermissionHelper.GrantPermissionCallback() {
            @Override
            public void granted() {
                isPermGranted = true;
                getList().setIsPermGranted(true);
                // When venues are already loaded the client is not connected, so after a stop and
                // restart no location updates arrive until the list is empty again.
                if (venuesItems.size() == 0)
                    mGoogleApiClient.connect();
            }

            @Override
            public void denied() {
                isPermGranted = false;
                getList().setIsPermGranted(false);
                // Without permission the list page still loads venues, only with no known
                // location.
                getList().getVenues();

                RadiusSnackbar.build(activity)
                        .text(R.string.informer_permission_location_denied)
                        .buttonRightCancel()
                        .buttonCenter(activity.getString(R.string.common_allow), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intents.showApplicationSettings(activity);
                            }
                        })
                        .show();
            }
        });
    }

    public void onStop() {
        // The guard covers starts where the client never connected, such as denied permission or
        // an already filled list.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            mGoogleApiClient.disconnect();
        }
    }

    /*******************************************************************
     * Google Map Events
     *******************************************************************/

    public void onResume() {
        getMap().onResume();
    }

    public void onPause() {
        getMap().onPause();
    }

    public void onEventMainThread(VenueChangedStarEvent event) {
        String venueId = event.getVenueId();
        changeStarForVenueId(venueId, event.isStarred());
    }

    /**
     * Searches the list page's own venuesList, not venuesItems, and stops at the first id match;
     * with no list or no match nothing is refreshed.
     */
    private void changeStarForVenueId(String venueId, boolean starred) {
        if (getList().venuesList != null) {
            for (VenueEntity venueEntity : getList().venuesList) {
                if (venueEntity.id.equals(venueId)) {
                    venueEntity.starred = starred;
                    // The list page has no adapter yet when only the map has found venues.
                    if (getList().venuesAdapter != null)
                        getList().venuesAdapter.notifyDataSetChanged();

                    // The map is refreshed only when a matching venue was found.
                    getMap().updateStar();
                    return;
                }
            }
        }
    }

    public void onDestroy() {
        getMap().onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /*******************************************************************
     * UI methods
     *******************************************************************/

    public void update() {
        getList().updateUi();
        getMap().setUserVisibleHint(true);
    }
}
