/*
 * Shows venues on a map screen. viewInit inflates the layout, and onConnected creates the map view
 * half a second later; the map then arrives in onMapReady, which centres it on the last known
 * location or on a default point. A search, started by the button or by becoming visible with no
 * venues, builds a request from the visible area's centre and radius and sends it through the
 * application. On success it sorts the venues by distance, stores them in venuesList and redraws
 * the markers. Tapping a marker fills a venue card, and noNeedToShowButton and lastCameraPosition
 * together decide when the search button reappears.
 */
package ua.my.im.android.myua.screens.venues;

import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.LocationHelper;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.objects.roster.VenueEntity;
import ua.my.im.android.myua.objects.roster.Venues;
import ua.my.im.android.myua.objects.roster.VenuesResp;
import ua.my.im.android.myua.websocket.RosterCallback;

public class VenuesMap extends VenueBase implements OnMapReadyCallback {
	/**
	 * Sent as the request limit, and also used to cap the count in the title and to decide whether
	 * the "search more" informer appears.
	 */
	private int limit = 100;
	/**
	 * One-shot flag set by a marker tap, so that the camera move toward the tapped venue does not
	 * bring back the search button; setSearchButtonVisible resets it on every call.
	 */
	private boolean noNeedToShowButton = false;

	private GoogleMap googleMap;
	/**
	 * Camera position recorded when results arrive or when the screen becomes visible with venues;
	 * the camera listener compares new positions against it.
	 */
	private CameraPosition lastCameraPosition;
	private MapView mapView;
	private Button searchButton;
	private TextView showMorePlacesInformer;
	/**
	 * Maps each drawn venue marker to its venue; it is replaced on every redraw, and the
	 * current-location marker is never put in it.
	 */
	private HashMap<Marker, VenueEntity> venueMarkers;

	/**
	 * Card widgets found in viewInit and filled by fillVenueCard.
	 */
	public View cardView;
	public ImageView image;
	public TextView venueCategory;
	public TextView venueCount;
	public TextView venueDistance;
	public TextView venueName;
	public View venueStarred;

	public VenuesMap(BaseActivity act) {
		setActivity(act);
		noNeedToShowButton = false;
	}

	/**
	 * The constructor does not inflate anything, so this factory is the way to get an instance
	 * whose views exist.
	 */
	public static VenuesMap get(final BaseActivity ctx) {
		VenuesMap view = new VenuesMap(ctx);
		view.viewInit();
		return view;
	}

	/**
	 * Does nothing while hidden or before the map is ready. Shown with no venues, it searches;
	 * shown with venues, it records the current camera as the searched position, so the button
	 * stays hidden until the camera moves, and then redraws the markers.
	 */
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		if (isVisibleToUser && this.venuesList.isEmpty()) {
			if (this.googleMap != null)
				getPolygonVenues();
		} else if (isVisibleToUser)
			if (this.googleMap != null) {
				this.lastCameraPosition = googleMap.getCameraPosition();
				fillVenuesMarkers();
			}
	}

	private void viewInit() {
		// Inflated without a parent; the caller attaches layout.
		this.layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_map_venues, null);
		this.searchButton = (Button) this.layout.findViewById(R.id.make_search);
		this.showMorePlacesInformer = (TextView) layout.findViewById(R.id.show_more_text);
		this.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (googleMap != null)
					getPolygonVenues();
			}
		});
		this.layout.findViewById(R.id.btn_zoom_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomIn();
			}
		});
		this.layout.findViewById(R.id.btn_zoom_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomOut();
			}
		});
		this.layout.findViewById(R.id.btn_my_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the fused provider's last fix; if that is also null, or the map is
				// not there yet, the button does nothing.
				if (mLastLocation == null)
					mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleClient);
				if (mLastLocation != null && googleMap != null)
					googleMap.animateCamera(CameraUpdateFactory
							.newLatLng(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())));
			}
		});
		this.image = (ImageView) this.layout.findViewById(R.id.image_view_venue);
		this.venueStarred = this.layout.findViewById(R.id.starred);
		this.venueName = (TextView) this.layout.findViewById(R.id.text_view_venue_name);
		this.venueCategory = (TextView) this.layout.findViewById(R.id.text_view_venue_category);
		this.venueDistance = (TextView) this.layout.findViewById(R.id.text_view_venue_distance);
		this.venueCount = (TextView) this.layout.findViewById(R.id.text_view_venue_count);
		this.cardView = this.layout.findViewById(R.id.venue_card);
		// The card stays hidden until a venue marker is tapped.
		this.cardView.setVisibility(View.GONE);
	}

	private void setSearchButtonVisible(boolean visible) {
		// Example: a marker tap sets the flag, the camera animation then calls this with true, the
		// button stays GONE and the flag is cleared, so the next real camera move shows the
		// button.
		this.searchButton.setVisibility(visible && noNeedToShowButton == false ? View.VISIBLE : View.GONE);
		noNeedToShowButton = false;
	}

	@Override
	public void onMapReady(GoogleMap aMap) {
		Log.e("venue", "on map ready");
		googleMap = aMap;
		this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				showMorePlacesInformer.setVisibility(View.GONE);
				// Before the first successful search, lastCameraPosition is null and camera moves
				// leave the button as it is. An exact match with the last searched position hides
				// the button again.
				if (lastCameraPosition != null)
					if (cameraPosition.target.latitude == lastCameraPosition.target.latitude
							&& cameraPosition.target.longitude == lastCameraPosition.target.longitude
							&& cameraPosition.zoom == lastCameraPosition.zoom)
						setSearchButtonVisible(false);
					else
						setSearchButtonVisible(true);
			}
		});
		// Also set again at the end of fillVenuesMarkers.
		this.googleMap.setOnMarkerClickListener(this.markerClick);
		this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// Tapping empty map closes the card; because it is then hidden, updateStar will
				// not reopen it.
				cardView.setVisibility(View.GONE);
			}
		});
		// The layout's own my-location button takes the place of the built-in one.
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		// With a known fix the map shows a current-location marker at zoom 16; otherwise it falls
		// back to the default point at the wider zoom 8.
		if (mLastLocation != null) {
			LatLng currentPosition = LocationHelper.convertLocationToLatLng(mLastLocation);
			googleMap.addMarker(new MarkerOptions().position(currentPosition)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_loc)));
			float zoom = 16.0f;
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, zoom));
		} else
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationHelper.DEFAULT_LOCATION, 8.0f));
	}

	/**
	 * Lifecycle calls are forwarded only once onConnected's delayed task has created mapView;
	 * before that they do nothing.
	 */
	public void onResume() {
		if (this.mapView != null)
			mapView.onResume();
	}

	public void onPause() {
		if (this.mapView != null)
			mapView.onPause();
	}

	public void onDestroy() {
		if (this.mapView != null)
			mapView.onDestroy();
	}

	private GoogleMap.OnMarkerClickListener markerClick = new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// For the current-location marker the lookup yields null and fillVenueCard does
			// nothing. Returning true consumes the tap, so the map's default marker handling is
			// skipped.
			cardVenueItem = venueMarkers.get(marker);
			noNeedToShowButton = true;
			fillVenueCard(venueMarkers.get(marker));
			return true;
		}
	};
	/**
	 * The venue currently shown in the card; updateStar uses it to refill the card.
	 */
	private VenueEntity cardVenueItem;

	private void fillVenueCard(final VenueEntity item) {
		if (item != null) {
			if (!TextUtils.isEmpty(item.image))
				Utils.loadAvatarImage(this.image, item.image,
						getActivity().getResources().getDimensionPixelSize(R.dimen.room_avatar_size),
						Utils.getTextDrawable(item.name, item.id), 0);
			else
				this.image.setImageDrawable(Utils.getTextDrawable(item.name, item.id));
			if (item.starred)
				this.venueStarred.setVisibility(View.VISIBLE);
			else
				this.venueStarred.setVisibility(View.GONE);
			// geo holds latitude at index 0 and longitude at index 1. Moving the camera here fires
			// the camera listener, which the flag set by the marker tap accounts for.
			this.googleMap.animateCamera(
					CameraUpdateFactory.newLatLng(new LatLng(item.geo.get(0).doubleValue(), item.geo.get(1).doubleValue())));
			this.venueName.setText(item.name);
			this.venueCategory.setText(item.category);
			this.venueDistance.setText(Utils.calculateDistance(item.distance, venueDistance.getContext()));
			// Shows the attendee count followed by the suffix string, with nothing in between.
			this.venueCount.setText(String.valueOf(item.attendees) + this.venueCount.getContext().getString(R.string.venue_people_suffix));
			this.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.haveInternet(getActivity()) == false)
						Snackbar.make(v, R.string.informer_venue_connection_lost, Snackbar.LENGTH_LONG).show();
					else {
						UserEntity publicProfile = PreferenceHelper.getPublicUser();
						// Opening the venue's messaging room requires a public profile with a
						// non-empty id. Otherwise a dialog offers to create one, and its result
						// comes back to the activity with request code 8008.
						if (publicProfile != null && TextUtils.isEmpty(publicProfile.id) == false) {
							getActivity().startActivity(Intents.getMessagingRoomActivity(getActivity(), item));
						} else
							new AlertDialog.Builder(getActivity()).setTitle(R.string.common_profile)
									.setMessage(R.string.informer_profile_you_dont_have_public_profile)
									.setNegativeButton(R.string.common_cancel, null)
									.setPositiveButton(R.string.common_create, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getActivity().startActivityForResult(Intents.getProfileActivity(getActivity(), Intents.PUBLIC_PROFILE_CREATE),
													8008);
										}
									}).create().show();
					}
				}
			});
			this.cardView.setVisibility(View.VISIBLE);
		}
	}

	public void onConnected(final Bundle bundle) {
		// mapView is created, resumed and asked for the map 500 ms after this call, with the given
		// bundle; googleMap stays null until onMapReady runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mapView = (MapView) layout.findViewById(R.id.map);
				mapView.onCreate(bundle);
				mapView.onResume();
				mapView.getMapAsync(VenuesMap.this);
			}
		}, 500);
	}

	/**
	 * Each overload sets the text first and then the visibility through the boolean overload.
	 */
	private void configInformer(final String message, final boolean show) {
		this.showMorePlacesInformer.setText(message);
		configInformer(show);
	}

	private void configInformer(@StringRes final int message, final boolean show) {
		this.showMorePlacesInformer.setText(message);
		configInformer(show);
	}

	private void configInformer(final boolean show) {
		this.showMorePlacesInformer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Offline, only the no-connection informer is shown. Online, the informer is hidden and the
	 * button is hidden before the request is built and sent, with the loading indicator shown.
	 */
	private void getPolygonVenues() {
		if (Utils.haveInternet(getActivity()) == false)
			configInformer(R.string.informer_app_no_connection, true);
		else {
			configInformer(R.string.informer_venue_search_more, false);
			if (googleMap == null)
				Snackbar.make(searchButton, R.string.informer_venue_failed_map, Snackbar.LENGTH_SHORT).show();
			else {
				setSearchButtonVisible(false);
				Log.e("map", "getPolygonVenues");
				// New lists on each search, so coordinates from earlier searches do not pile up in
				// the reused request object.
				this.lastVenueRequest.location = new ArrayList<Double>();
				this.lastVenueRequest.position = new ArrayList<Double>();
				// When no fix is known, the user's location is sent as 0, 0; position is always
				// the centre of the visible map.
				this.lastVenueRequest.location.add(mLastLocation != null ? mLastLocation.getLatitude() : 0);
				this.lastVenueRequest.location.add(mLastLocation != null ? mLastLocation.getLongitude() : 0);
				LatLng latLng = getCenterCoordinates();
				this.lastVenueRequest.position.add(latLng.latitude);
				this.lastVenueRequest.position.add(latLng.longitude);
				this.lastVenueRequest.distance = calculateRadius();
				Log.e("map", "distance = " + this.lastVenueRequest.distance);
				this.lastVenueRequest.limit = limit;
				this.lastVenueRequest.ref = ((MyUaApplication) getActivity().getApplication()).getRef();
				showLoadingIndicator();
				getPolygonVenues(this.lastVenueRequest);
			}
		}
	}

	/**
	 * Screen centre in map coordinates. Example: a 1080 x 1920 screen with a 168 px action bar and
	 * a 72 px status bar gives height 1680 and point (540, 840).
	 */
	private LatLng getCenterCoordinates() {
		Point point = new Point(Math.round((float) width() / 2), Math.round((float) height() / 2));
		return googleMap.getProjection().fromScreenLocation(point);
	}

	private LatLng fromScreenLocation(int x, int y) {
		Point point = new Point(x, y);
		return googleMap.getProjection().fromScreenLocation(point);
	}

	/**
	 * Radius in metres from the centre to the top middle of the screen, truncated toward zero by
	 * the int cast, so 1234.7 m becomes 1234.
	 */
	private int calculateRadius() {
		LatLng start = getCenterCoordinates();
		LatLng finish = fromScreenLocation(Math.round((float) width() / 2), 0);
		float[] results = new float[1];
		Location.distanceBetween(start.latitude, start.longitude, finish.latitude, finish.longitude, results);
		return (int) results[0];
	}

	/**
	 * Serializes the request and sends it under its ref. Results are applied inside runOnUiThread
	 * because they touch views and the map.
	 */
	private void getPolygonVenues(Venues poly) {
		getActivity().getMyUaApplication().sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(poly),
				poly.ref, false, new RosterCallback<VenuesResp>() {
					@Override
					public void success(final VenuesResp resp) {
						if (getActivity() != null)
							if (resp.ref != 0)
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (getActivity() != null) {
											// Marks this camera as searched, so the search button
											// stays hidden until the camera moves.
											lastCameraPosition = googleMap.getCameraPosition();
											hideLoadingIndicator();
											// Sorted nearest first, so venuesList and the markers
											// follow ascending distance.
											Collections.sort(resp.venues, new Comparator<VenueEntity>() {
												@Override
												public int compare(VenueEntity lhs, VenueEntity rhs) {
													Integer one = lhs.distance;
													Integer two = rhs.distance;
													return one.compareTo(two);
												}
											});
											venuesList.clear();
											venuesList.addAll(resp.venues);
											if (googleMap != null)
												fillVenuesMarkers();
											// Example with limit 100: 40 venues and total 40 give
											// "40" and "40"; 100 venues and total 250 give "100"
											// and "250".
											getActivity().getSupportActionBar()
													.setTitle(String.format(
															getActivity().getString(R.string.venue_venues_find_count),
															resp.venues.size() > limit ? String.valueOf(limit) : resp.venues.size(),
															resp.total > limit ? resp.total : resp.venues.size()));
											// If more venues exist than the limit, the user is
											// invited to search again; otherwise the informer is
											// hidden when venues came back, or shows "no venues"
											// when none did.
											if (limit < resp.total)
												configInformer(R.string.informer_venue_search_more, true);
											else if (resp.venues != null && resp.venues.size() != 0)
												configInformer("", false);
											else
												configInformer(R.string.informer_venue_no_venues_on_map, true);
										}
									}
								});
					}

					@Override
					public void error(final ErrorResp error) {
						// An error only hides the loading indicator and logs; the user gets no
						// message.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoadingIndicator();
								}
							});
							Log.e("map", "error");
						}
					}
				});
	}

	private void fillMyMarker() {
		if (mLastLocation != null) {
			LatLng currentPosition = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
			googleMap.addMarker(new MarkerOptions().position(currentPosition)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_loc)));
		}
	}

	private void fillVenuesMarkers() {
		// googleMap.clear also removes the current-location marker, so fillMyMarker adds it back
		// before the venues.
		this.venueMarkers = new HashMap<Marker, VenueEntity>();
		int size = venuesList.size();
		Marker marker;
		this.venueMarkers.clear();
		if (googleMap != null)
			googleMap.clear();
		fillMyMarker();
		VenueEntity item;
		for (int i = 0; i < size; i++) {
			item = venuesList.get(i);
			// Marker icons follow each venue's starred value, so a redraw picks up changed stars.
			LatLng position = new LatLng(item.geo.get(0).doubleValue(), item.geo.get(1).doubleValue());
			marker = googleMap
					.addMarker(new MarkerOptions().position(position).icon(item.starred.booleanValue()
							? BitmapDescriptorFactory.fromResource(R.drawable.ic_starred_venue)
							: BitmapDescriptorFactory.fromResource(R.drawable.ic_non_starred_venue)));
			this.venueMarkers.put(marker, item);
		}
		this.googleMap.setOnMarkerClickListener(markerClick);
	}

	public void zoomIn() {
		// Before the map is delivered there is nothing to zoom.
		if (googleMap == null)
			return;
		// Zooming changes the searched area, so the button is offered again unless a marker tap
		// just set the flag.
		setSearchButtonVisible(true);
		// One zoom level in from the current camera; zoomOut goes one level out the same way.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom + 1));
	}

	public void zoomOut() {
		if (googleMap == null)
			return;
		setSearchButtonVisible(true);
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom - 1));
	}

	/**
	 * Full display width in pixels, taken from the default display's metrics.
	 */
	@SuppressWarnings("deprecation")
	public int width() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * Screen height minus the action bar and the status bar.
	 */
	@SuppressWarnings("deprecation")
	public int height() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = 0;
		TypedValue tv = new TypedValue();
		// Either part falls back to 0 when the action bar size or the platform status bar
		// dimension cannot be resolved.
		if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
			height = TypedValue.complexToDimensionPixelSize(tv.data, getActivity().getResources().getDisplayMetrics());
		int result = 0;
		int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = getActivity().getResources().getDimensionPixelSize(resourceId);
		height += result;
		return displayMetrics.heightPixels - height;
	}

	/**
	 * Refill map markers to change icons
	 */
	public void updateStar() {
		// Redraws all markers and refreshes the card only if it is open; an open card with no
		// remembered venue is closed.
		fillVenuesMarkers();
		if (this.cardView.getVisibility() == View.VISIBLE) {
			if (this.cardVenueItem != null)
				fillVenueCard(this.cardVenueItem);
			else
				this.cardView.setVisibility(View.GONE);
		}
	}
}
