/*
 * Builds and drives the venue list page: it inflates its own layout, requests nearby venues over
 * the app's client connection and shows them in a RecyclerView or in a message box. The
 * constructor alone leaves every view field null, so get is the way to obtain a usable instance. A
 * request goes from getVenues(), which fills the inherited lastVenueRequest with coordinates,
 * distance and limit, to getVenues(Venues), which checks connectivity and sends it. The response
 * callback replaces the inherited venuesList and calls updateUi on the UI thread. Pull-to-refresh
 * resends the stored request, the refresh button builds a fresh one, and the map button posts
 * SearchOnMapEvent.
 */
package ua.my.im.android.myua.screens.venues;

import android.app.Activity;
import android.location.Location;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.helpers.LocationHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.Venues;
import ua.my.im.android.myua.objects.roster.VenuesResp;
import ua.my.im.android.myua.websocket.RosterCallback;

public class VenuesList extends VenueBase {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView venuesRecyclerView;
    public VenuesListAdapter venuesAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Decides whether a request uses the device location or LocationHelper.DEFAULT_LOCATION, and
     * is passed to the adapter to show or hide distances.
     */
    private boolean isPermGranted;

    private View refreshBox;
    private TextView noVenuesText;

    public static VenuesList get(BaseActivity ctx){
        VenuesList view = new VenuesList(ctx);
        view.viewInit();
        return view;
    }

    public VenuesList(BaseActivity act){
        setActivity(act);
    }

    private void viewInit() {
        // Inflated without a parent using the activity context, which updateUi later casts back to
        // Activity.
        layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_venues_list, null);
        venuesRecyclerView = (RecyclerView) layout.findViewById(R.id.list_venues);
        Utils.setItemDecoratorToList(venuesRecyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );
        mLayoutManager = new LinearLayoutManager(layout.getContext());
        venuesRecyclerView.setLayoutManager(mLayoutManager);
        refreshBox = layout.findViewById(R.id.no_venues_box);
        noVenuesText = (TextView) layout.findViewById(R.id.no_venues_text);
        layout.findViewById(R.id.refresh_venues).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the fused provider's last known fix only when no location is
                // stored yet; that fix may itself be null, in which case a granted permission
                // leads to an empty coordinate list.
                if (getLastLocation() == null) {
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleClient);
                }
                getVenues();
            }
        });
        layout.findViewById(R.id.search_on_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VenueTabsFragment receives this event and switches its pager to page 1.
                EventBus.getDefault().post(new SearchOnMapEvent());
            }
        });


    }

    private void refresh() {
        // getVenues() always sets distance to 250, so after the first request a swipe resends the
        // stored request with its old coordinates; a new request is built only while distance is
        // not above zero.
        if (lastVenueRequest != null && lastVenueRequest.distance > 0) {
            getVenues(lastVenueRequest);
        } else {
            getVenues();
        }
    }

    void getVenues(){
        showRefreshBox(false);
        showLoadingIndicator();
        Location location = getLastLocation();
        getActivity().getSupportActionBar().setTitle(getActivity().getString(R.string.venue_venues));
        // Each request carries the application's current ref, which sendClientTuple also receives
        // below.
        lastVenueRequest.ref = ((MyUaApplication)getActivity().getApplication()).getRef();
        ArrayList<Double> geo = new ArrayList<>();
        Log.e("venue", " -- perm - "+isPermGranted);
        Log.e("venue", " -- loc "+(location != null));
        // With permission but no location, geo stays an empty list; without permission the fixed
        // default location is sent instead of the device's.
        if (isPermGranted){
            if (location != null) {
                geo = LocationHelper.convertCoordinatesToArray(location);
            }
        } else {
            geo = LocationHelper.convertLatLngToArray(LocationHelper.DEFAULT_LOCATION);
        }
        // Example: a granted permission and a fix give a request for up to 100 venues within
        // distance 250 around that fix, with location and position sharing the same list object.
        lastVenueRequest.distance = 250;
        lastVenueRequest.limit = 100;
        lastVenueRequest.location = geo;
        lastVenueRequest.position = geo;
        getVenues(lastVenueRequest);
    }

    private void getVenues(final Venues venues) {
        // Offline, nothing is sent; the loader is hidden and the message box shows the
        // no-connection text.
        if (!Utils.haveInternet(getActivity())) {
            hideLoadingIndicator();
            showNoConnection(true);
        } else {
            getActivity().getMyUaApplication().sendClientTuple(
                    RosterObjectHydrator.generateBytesToSendFromObject(venues),
                    venues.ref, false, new RosterCallback<VenuesResp>() {
                        @Override
                        public void success(final VenuesResp venuesResp) {
                            // The callback may arrive after the view is gone, so getActivity is
                            // checked before posting and again inside the posted Runnable.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            // venuesList is cleared and refilled in place because
                                            // the adapter holds this same list object; a new list
                                            // would leave the adapter showing old rows.
                                            venuesList.clear();
                                            venuesList.addAll(venuesResp.venues);
                                            // updateUi repeats the empty check, so an empty
                                            // response ends with the no-venues text either way.
                                            showNoItems(venuesList.size() < 1);
                                            updateUi();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void error(ErrorResp error) {
                            super.error(error);
                            if (getActivity() != null) {
                                // An error leaves venuesList as it was and shows the refresh box
                                // with the no-location text.
                                hideLoadingIndicator();
                                Log.e("venues", "error");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRefreshBox(true);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Shows the message box in place of the list, or the reverse, and always resets the text to
     * the no-location message; showNoItems and showNoConnection call it first and then overwrite
     * that text, so their order matters.
     */
    public void showRefreshBox(boolean show){
        refreshBox.setVisibility(show ? View.VISIBLE : View.GONE);
        mSwipeRefreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        noVenuesText.setText(R.string.informer_venue_no_location_text);
    }

    private void showNoItems(boolean show){
        showRefreshBox(show);
        noVenuesText.setText(R.string.informer_venue_no_venues_text);
    }

    private void showNoConnection(boolean show) {
        showRefreshBox(show);
        noVenuesText.setText(R.string.informer_app_no_connection);
    }

    /**
     * Creates the adapter on the first non-empty result and afterwards only notifies it, since it
     * shares venuesList. Both branches stop the loader and the swipe spinner.
     */
    public void updateUi() {
        Log.e("venue", "update ui "+venuesList.size());
        if (venuesList != null && venuesList.size() != 0) {
            showRefreshBox(false);
            if (venuesAdapter == null) {
                // The layout was inflated from the activity, so its context can be cast to
                // Activity.
                venuesAdapter = new VenuesListAdapter((Activity) layout.getContext(), venuesList, isPermGranted);
                venuesRecyclerView.setAdapter(venuesAdapter);
            } else {
                venuesAdapter.notifyDataSetChanged();
            }
            hideLoadingIndicator();
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            hideLoadingIndicator();
            mSwipeRefreshLayout.setRefreshing(false);
            showNoItems(true);
        }
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    public boolean isPermGranted() {
        return isPermGranted;
    }

    /**
     * Forwards the flag to an existing adapter so rows bound later show or hide the distance; the
     * next getVenues() call also uses it to pick coordinates.
     */
    public void setIsPermGranted(boolean permGranted) {
        isPermGranted = permGranted;
        if (venuesAdapter != null){
            venuesAdapter.setIsPermGranted(isPermGranted);
        }
    }

}
