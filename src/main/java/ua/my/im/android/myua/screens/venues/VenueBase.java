/*
 * Holds the state shared by the venue screens: the venues list, the last Venues request, the last
 * known location, a GoogleApiClient, the owning activity and the root layout. Subclasses read
 * these protected fields directly. showLoadingIndicator and hideLoadingIndicator switch between
 * the loading view, the content and the empty view by posting to a Handler. layout must be set
 * before the indicator methods are used.
 */
package ua.my.im.android.myua.screens.venues;

import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.objects.roster.VenueEntity;
import ua.my.im.android.myua.objects.roster.Venues;

public class VenueBase {
    protected ArrayList<VenueEntity> venuesList;
    public View layout;
    /**
     * new Handler() binds to the looper of the constructing thread. Posted view changes therefore
     * run on that thread, which must be the main thread for them to work.
     */
    protected Handler handler = new Handler();
    protected Venues lastVenueRequest;
    private BaseActivity activity;
    protected Location mLastLocation;
    protected GoogleApiClient googleClient;
    /**
     * Created lazily by the first showLoadingIndicator and then reused, so hideLoadingIndicator
     * stops the same drawable that was started.
     */
    private CircularProgressDrawable circularProgressDrawable;

    protected BaseActivity getActivity() {
        return activity;
    }

    protected void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public ArrayList<VenueEntity> getVenuesList() {
        return venuesList;
    }

    /**
     * Does nothing while layout is null. Otherwise it posts work that starts the spinner, shows
     * the loading view and hides the empty view.
     */
    public void showLoadingIndicator() {
        if (layout != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final View layout = VenueBase.this.layout;
                    final ProgressBar loadingProgress = (ProgressBar) layout.findViewById(R.id.loading_progress);
                    final View loadingView = layout.findViewById(R.id.loading_indicator);
                    final View content = layout.findViewById(R.id.content);
                    final View emptyView = layout.findViewById(R.id.empty_view);
                    if (loadingView != null) {
                        if (circularProgressDrawable == null)
                            circularProgressDrawable = new CircularProgressDrawable.Builder(loadingProgress.getContext())
                                    .colors(layout.getContext().getResources().getIntArray(R.array.my_ua_progress_colors))
                                    .build();
                        circularProgressDrawable.start();
                        loadingProgress.setIndeterminateDrawable(circularProgressDrawable);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    // The content is hidden only for VenuesList instances, so other subclasses
                    // keep their content visible under the indicator.
                    if (content != null && VenueBase.this instanceof VenuesList)
                        content.setVisibility(View.GONE);
                    if (emptyView != null)
                        emptyView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shows the content and hides the empty view straight away, while the loading view is hidden
     * only when the spinner's progressive stop ends. Unlike showLoadingIndicator, it does not
     * check layout for null.
     */
    public void hideLoadingIndicator() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final View layout = VenueBase.this.layout;
                final View loadingView = layout.findViewById(R.id.loading_indicator);
                final View content = layout.findViewById(R.id.content);
                final View emptyView = layout.findViewById(R.id.empty_view);
                // If showLoadingIndicator never ran, the drawable is null, and the loading view
                // keeps whatever visibility it had.
                if (loadingView != null && circularProgressDrawable != null)
                    circularProgressDrawable.progressiveStop(new CircularProgressDrawable.OnEndListener() {
                        @Override
                        public void onEnd(CircularProgressDrawable d) {
                            if (loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }
                    });
                if (content != null)
                    content.setVisibility(View.VISIBLE);
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);
            }
        });
    }

    public void setKnownLocation(Location aLastLocation) {
        this.mLastLocation = aLastLocation;
    }

    /**
     * Keeps a reference to the given list itself, so getVenuesList returns that same object.
     */
    public void setVenuesList(ArrayList<VenueEntity> venues) {
        this.venuesList = venues;
    }

    public void setLastVenueRequest(Venues venuesRequest) {
        lastVenueRequest = venuesRequest;
    }
    public void setGoogleClient(GoogleApiClient googleClient) {
        this.googleClient = googleClient;
    }
}
