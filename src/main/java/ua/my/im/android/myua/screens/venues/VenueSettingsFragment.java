/*
 * Shows a venue's details from the EXTRA_VENUE argument: name, category, address, an optional
 * description and a picture, plus a button that adds the venue to or removes it from bookmarks.
 * The button is disabled while a star or unstar request is in flight. On success the handler
 * updates venue.starred, writes or deletes the VenueRealm row in the room Realm, relabels and
 * re-enables the button, and posts a VenueChangedStarEvent carrying the room id from the
 * arguments. Tapping the place icon opens the venue's location through
 * Utils.checkMapsOnBoardAndStart.
 */
package ua.my.im.android.myua.screens.venues;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.VenueChangedStarEvent;
import ua.my.im.android.myua.helpers.ImageHelper;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.VenueRealm;
import ua.my.im.android.myua.objects.roster.StarVenue;
import ua.my.im.android.myua.objects.roster.StarVenueResp;
import ua.my.im.android.myua.objects.roster.UnstarVenue;
import ua.my.im.android.myua.objects.roster.UnstarVenueResp;
import ua.my.im.android.myua.objects.roster.VenueEntity;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.websocket.RosterCallback;

public class VenueSettingsFragment extends BaseFragment {

    /**
     * Set only when the arguments contain EXTRA_VENUE. The star button handler reads its starred
     * flag and id.
     */
    private VenueEntity venue;

    private TextView venueName;
    private TextView venueCategory;
    private TextView venueAddress;
    private TextView venueInfo;
    private TextView starButton;
    private View venueInfoDivider;
    private ImageView place;
    private ImageView imageView;
    private FrameLayout blurBackground;
    /**
     * Read from the arguments in onCreateView. Both star callbacks send it with their
     * VenueChangedStarEvent.
     */
    private String roomId;

    public static VenueSettingsFragment getInstance(Bundle args) {
        VenueSettingsFragment fragment = new VenueSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        roomId = getArguments().getString(Intents.EXTRA_ROOM_ID);
        return inflater.inflate(R.layout.fragment_venue_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        venueName = (TextView) view.findViewById(R.id.title_group);
        venueCategory = (TextView) view.findViewById(R.id.text_view_venue_category);
        venueAddress = (TextView) view.findViewById(R.id.text_view_venue_address);
        venueInfo = (TextView) view.findViewById(R.id.text_view_venue_description);
        venueInfoDivider = view.findViewById(R.id.description_divider);
        starButton = (TextView) view.findViewById(R.id.star_button);
        place = (ImageView) view.findViewById(R.id.place);
        venueName.setVisibility(View.VISIBLE);
        venueCategory.setVisibility(View.VISIBLE);

        // The avatar editing controls are hidden, so the venue picture cannot be changed from this
        // screen.
        view.findViewById(R.id.avatar_picker).setVisibility(View.GONE);
        view.findViewById(R.id.avatar_camera).setVisibility(View.GONE);
        view.findViewById(R.id.delete_avatar).setVisibility(View.GONE);

        imageView = (ImageView) view.findViewById(R.id.iv_avatar);
        blurBackground = (FrameLayout) view.findViewById(R.id.blur_background);
        // The default pattern is applied before any venue data arrives, so the header always has a
        // background.
        setupDefaultPattern();

        if (getArguments().containsKey(Intents.EXTRA_VENUE)) {
            venue = (VenueEntity) getArguments().getSerializable(Intents.EXTRA_VENUE);
            venueName.setText(venue.name);
            venueCategory.setText(venue.category);
            venueAddress.setText(venue.address);
            // The description and its divider are shown only when the venue has non-empty
            // information; otherwise both are removed from the layout.
            if (!TextUtils.isEmpty(venue.information)) {
                venueInfo.setVisibility(View.VISIBLE);
                venueInfoDivider.setVisibility(View.VISIBLE);
                venueInfo.setText(venue.information);
            } else {
                venueInfo.setVisibility(View.GONE);
                venueInfoDivider.setVisibility(View.GONE);
            }
            updatePicture(venue.image);

            // The button label names the action a tap will take: remove when starred, add
            // otherwise.
            if (venue.starred) {
                starButton.setText(R.string.venue_remove_from_bookmarks);
            } else {
                starButton.setText(R.string.venue_add_to_bookmarks);
            }
            place.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.checkMapsOnBoardAndStart(place.getContext(), venue.geo);
                }
            });
        }
        // The click handler is attached even when EXTRA_VENUE is absent; it reads venue.starred to
        // pick star or unstar.
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (venue.starred)
                    unstarVenue();
                else
                    starVenue();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setupDefaultPattern() {
        // Clear the current background before applying the default pattern.
        blurBackground.setBackground(null);
        // getDrawable loads the bundled background pattern. setBackgroundDrawable is deprecated,
        // hence the warning suppression on the method.
        blurBackground.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.public_avatar_background));
    }

    /**
     * With a non-empty url, it loads the avatar and a blurred copy into the header. With a null or
     * empty url, it shows a text drawable built from the venue's name and id and restores the
     * default pattern.
     */
    private void updatePicture(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    Utils.loadAvatarImage(imageView, url,
                            getResources().getDimensionPixelSize(R.dimen.menu_avatar_size), Utils.getTextDrawable("", ""), 0);
                    ImageHelper.loadBitmapToAvatarBlock(blurBackground, url);
                } else {
                    imageView.setImageDrawable(Utils.getTextDrawable(venue.name, venue.id));
                    setupDefaultPattern();
                }
            }
        });
    }

    /**
     * Returns false, so this fragment does not register as a subscriber, though its callbacks
     * still post to the default bus.
     */
    @Override
    public boolean needEventBus() {
        return false;
    }

    private void starVenue() {
        final StarVenue starVenue = new StarVenue();
        starVenue.ref = ((MyUaApplication)getActivity().getApplication()).getRef();
        starVenue.id = venue.id;
        // Disabling the button stops a second request from being sent while the first awaits its
        // response.
        starButton.setEnabled(false);
        ((MyUaApplication)getActivity().getApplication()).
                sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(starVenue), starVenue.ref, false,
                        new RosterCallback<StarVenueResp>() {
                            @Override
                            public void success(StarVenueResp object) {
                                // State changes only when the fragment is attached and the
                                // response's ref is nonzero. In any other case the label stays
                                // unchanged and the button stays disabled.
                                if (getActivity() != null && object.ref != 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            venue.starred = true;
                                            Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
                                            realm.beginTransaction();
                                            // Writes the venue by primary key, so an existing row
                                            // is overwritten, not duplicated.
                                            realm.copyToRealmOrUpdate(new VenueRealm(venue));
                                            realm.commitTransaction();
                                            realm.close();

                                            starButton.setText(R.string.venue_remove_from_bookmarks);
                                            starButton.setEnabled(true);
                                            EventBus.getDefault().post(new VenueChangedStarEvent(true, roomId));
                                        }
                                    });
                                }
                            }
                        });
    }

    private void unstarVenue() {
        final UnstarVenue unstarVenue = new UnstarVenue();
        unstarVenue.ref = ((MyUaApplication)getActivity().getApplication()).getRef();
        unstarVenue.id = venue.id;
        // The button stays disabled until a successful response is handled.
        starButton.setEnabled(false);
        ((MyUaApplication)getActivity().getApplication()).
                sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(unstarVenue), unstarVenue.ref, false,
                        new RosterCallback<UnstarVenueResp>() {
                            @Override
                            public void success(UnstarVenueResp object) {
                                // This callback checks the response for null, where the star
                                // callback checks its ref.
                                if (getActivity() != null && object != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            venue.starred = false;
                                            Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
                                            realm.beginTransaction();
                                            // Looks the venue up by id and deletes it. A missing
                                            // row is skipped and the transaction still commits.
                                            VenueRealm venueRealm = realm.where(VenueRealm.class).equalTo("id", venue.id).findFirst();
                                            if (venueRealm != null) {
                                                venueRealm.removeFromRealm();
                                            }
                                            realm.commitTransaction();
                                            realm.close();
                                            starButton.setText(R.string.venue_add_to_bookmarks);
                                            starButton.setEnabled(true);
                                            EventBus.getDefault().post(new VenueChangedStarEvent(false, roomId));
                                        }
                                    });
                                }
                            }
                        });
    }
}
