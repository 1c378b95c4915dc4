/*
 * Shows every VenueRealm stored in Realm as a list sorted by nameSearch, and refreshes that store
 * from the server. When the activity is created, the fragment opens a Realm, runs the sorted
 * query, renders it through updateUi, and then calls getStarredVenues. That method sends a
 * StarredVenues request through the application; the reply's venues are written by
 * RealmRoomHelper.addVenues, and afterwards the query runs again on the UI thread. updateUi
 * chooses between a create-public-profile block, an empty view and the adapter-backed list.
 * Swipe-to-refresh and UpdateUserEvent repeat the server request, while VenueChangedStarEvent only
 * re-reads Realm. The realm and venuesItems fields are shared by these callbacks and the adapter,
 * and the realm lives from onActivityCreated until onDestroy.
 */
package ua.my.im.android.myua.screens.venues;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.UpdateUserEvent;
import ua.my.im.android.myua.events.VenueChangedStarEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.VenueRealm;
import ua.my.im.android.myua.objects.roster.StarredVenues;
import ua.my.im.android.myua.objects.roster.StarredVenuesResp;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.objects.roster.VenueEntity;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.realm.RealmRoomHelper;
import ua.my.im.android.myua.screens.activities.VenuesListActivity;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;
import ua.my.im.android.myua.websocket.RosterCallback;

public class StarredVenuesFragment extends BaseFragment {

    private Handler handler;
    /**
     * Current sorted query result, read by updateUi and by the adapter through the outer instance.
     * It is replaced with a fresh query after each server reply or star change, so the adapter
     * reads whichever result was assigned last.
     */
    private RealmResults<VenueRealm> venuesItems;
    private RecyclerView venuesRecyclerView;
    private VenuesAdapter venuesAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Opened in onActivityCreated and closed in onDestroy. Every query in this class, including
     * the ones run from callbacks, goes through this instance.
     */
    private Realm realm;

    /**
     * Always returns true, marking this fragment as one that takes events through its
     * onEventMainThread methods.
     */
    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_starred_venues, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        venuesRecyclerView = (RecyclerView) view.findViewById(R.id.list_venues);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        Utils.setItemDecoratorToList(venuesRecyclerView);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color);

        // updateUi stops the refresh spinner whichever state it shows.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Makes the same server request as at start-up, rather than only re-reading what
                // Realm already holds.
                getStarredVenues();
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        venuesRecyclerView.setLayoutManager(mLayoutManager);

        view.findViewById(R.id.fab_venues).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button opens VenuesListActivity, where more venues can be found.
                getActivity().startActivity(new Intent(getActivity(), VenuesListActivity.class));
            }
        });

        // Divider between rows, inset by dimen_50px on the left and by dimen_0 on the right.
        venuesRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorResId(R.color.divider)
                        .sizeResId(R.dimen.dimen_divider)
                        .marginResId(R.dimen.dimen_50px, R.dimen.dimen_0)
                        .build());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This Realm is read by the adapter and the refresh callbacks, and it is closed in
        // onDestroy. A view made again before that keeps the one already open.
        if (realm == null)
            realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        // Sorted ascending by nameSearch. Rendering this before the network call means venues
        // already in storage appear at once.
        venuesItems = realm.allObjectsSorted(VenueRealm.class, "nameSearch", Sort.ASCENDING);
        updateUi();
        // Runs after the first updateUi, so the cached list is visible while the server request is
        // pending.
        getStarredVenues();
    }

    /**
     * Builds a StarredVenues request and stamps it with a ref from the application. The same ref
     * is passed to sendClientTuple together with the serialized bytes of the request. On success,
     * the venues in the reply are stored first, and only then is the list reloaded.
     */
    private void getStarredVenues() {
        StarredVenues starredVenues = new StarredVenues();
        starredVenues.ref = ((MyUaApplication) getActivity().getApplication()).getRef();
        ((MyUaApplication) getActivity().getApplication()).sendClientTuple(
                RosterObjectHydrator.generateBytesToSendFromObject(starredVenues), starredVenues.ref, false, new RosterCallback<StarredVenuesResp>() {
                    @Override
                    public void success(StarredVenuesResp response) {
                        assert getActivity() != null;
                        // Writes response.venues into storage, and re-queries only from the
                        // completion callback, so the list reflects the saved data and not the raw
                        // reply.
                        RealmRoomHelper.addVenues(getActivity(), response.venues, new ObjectsUpdatedCallback() {

                            @Override
                            public void objectsUpdated(boolean isSuccess) {
                                assert getActivity() != null;

                                // The null check skips the reload once the fragment has detached.
                                // The re-query is posted to the UI thread because the Realm was
                                // opened there, and a Realm instance can only be used on its own
                                // thread.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            venuesItems = realm.allObjectsSorted(VenueRealm.class, "nameSearch", Sort.ASCENDING);
                                            updateUi();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Picks one of three states, and every branch stops the refresh spinner. For example, with
     * zero venues and an empty public user id, the create-profile block is shown. With zero venues
     * and a public id set, the block is hidden and the empty view is shown. With three venues, the
     * content is shown, and the list is either given its adapter or notified of the change.
     */
    private void updateUi() {
        // Without an activity no view is changed; only the spinner is stopped.
        if (getActivity() == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        } else if (venuesItems == null || venuesItems.size() == 0) {
            // An empty list with no public user id offers profile creation in place of the plain
            // empty view.
            if (TextUtils.isEmpty(PreferenceHelper.getPublicUser().id)) {
                showCreatePublicUserBlock();
            } else {
                hideCreatePublicUserBlock();
                showEmptyView();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            hideCreatePublicUserBlock();
            // The adapter is built once and reused. It reads venuesItems directly, so a new query
            // needs only notifyDataSetChanged.
            if (venuesAdapter == null) {
                venuesAdapter = new VenuesAdapter();
                venuesRecyclerView.setAdapter(venuesAdapter);
            } else {
                // A RecyclerView found again in onViewCreated starts with no adapter, so the
                // existing adapter is attached to it again.
                if (venuesRecyclerView.getAdapter() == null) {
                    venuesRecyclerView.setAdapter(venuesAdapter);
                    venuesAdapter.notifyDataSetChanged();
                } else {
                    venuesAdapter.notifyDataSetChanged();
                }
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hides the content and the empty view, then shows the public-profile prompt. Each view is
     * null-checked because the layout may lack it. runOnUiThread runs the work at once when the
     * caller is already on the UI thread.
     */
    private void showCreatePublicUserBlock() {
        if (getActivity() != null && getView() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View content = getView().findViewById(R.id.content);
                    final View emptyView = getView().findViewById(R.id.empty_view);
                    final View emptyPublicUser = getView().findViewById(R.id.public_user_empty);
                    if (content != null)
                        content.setVisibility(View.GONE);
                    if (emptyView != null)
                        emptyView.setVisibility(View.GONE);
                    if (emptyPublicUser != null)
                        emptyPublicUser.setVisibility(View.VISIBLE);

                    // The click listener is set again each time the block is shown, which simply
                    // replaces the earlier one. The button opens the profile screen in
                    // public-profile-create mode.
                    getView().findViewById(R.id.create_public_profile_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StarredVenuesFragment.this.startActivity(Intents.getProfileActivity(StarredVenuesFragment.this.getActivity(), Intents.PUBLIC_PROFILE_CREATE));
                        }
                    });
                }
            });
        }
    }

    /**
     * Opposite of showCreatePublicUserBlock: the content is shown, and both the empty view and the
     * profile prompt are hidden.
     */
    private void hideCreatePublicUserBlock() {
        if (getActivity() != null && getView() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View content = getView().findViewById(R.id.content);
                    final View emptyView = getView().findViewById(R.id.empty_view);
                    final View emptyPublicUser = getView().findViewById(R.id.public_user_empty);
                    if (content != null)
                        content.setVisibility(View.VISIBLE);
                    if (emptyView != null)
                        emptyView.setVisibility(View.GONE);
                    if (emptyPublicUser != null)
                        emptyPublicUser.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A star change is already reflected in local storage, so only the Realm query is rerun, and
     * no server request is made.
     */
    public void onEventMainThread(VenueChangedStarEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                venuesItems = realm.allObjectsSorted(VenueRealm.class, "nameSearch", Sort.ASCENDING);
                updateUi();
            }
        });
    }

    /**
     * A user update sends the server request again, so the stored venues are refreshed for that
     * user.
     */
    public void onEventMainThread(UpdateUserEvent event) {
        getStarredVenues();
    }

    /**
     * Inner adapter that reads the fragment's venuesItems field on every call, so a reassigned
     * query is picked up after a notify.
     */
    public class VenuesAdapter extends RecyclerView.Adapter<VenuesAdapter.ViewHolder> {

        /**
         * Computed when the adapter is constructed, which needs an attached activity. updateUi
         * only creates the adapter after its getActivity() check.
         */
        private int imageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.room_avatar_size);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_venue, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Loads the venue image with a text drawable, built from the name and id, as the fallback.
         * When there is no image, that same drawable is set directly.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            VenueRealm item = venuesItems.get(position);
            if (!TextUtils.isEmpty(item.getImage())) {
                Utils.loadAvatarImage(holder.image, item.getImage(), imageSize, Utils.getTextDrawable(item.getName(), item.getId()), 0);
            } else {
                holder.image.setImageDrawable(Utils.getTextDrawable(item.getName(), item.getId()));
            }
            holder.venueName.setText(item.getName());
            holder.venueCategory.setText(item.getCategory());

            // The listener keeps the position from bind time, and at click time it reads the item
            // at that position from the current venuesItems.
            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VenueRealm item = venuesItems.get(position);
                    UserEntity publicProfile = PreferenceHelper.getPublicUser();
                    // A room is opened only for a user with a public profile id. Otherwise a long
                    // toast explains why nothing happens.
                    if (!TextUtils.isEmpty(publicProfile.id)) {
                        // Copies the stored venue into a VenueEntity, because the messaging room
                        // intent is built from that type.
                        VenueEntity venueEntity = new VenueEntity();
                        venueEntity.name = item.getName();
                        // geo holds two entries in order: latitude first, then longitude.
                        venueEntity.geo = new ArrayList<>();
                        venueEntity.geo.add(item.getLat());
                        venueEntity.geo.add(item.getLon());
                        venueEntity.starred = item.isStarred();
                        venueEntity.address = item.getAddress();
                        venueEntity.attendees = item.getAttendees();
                        venueEntity.category = item.getCategory();
                        venueEntity.information = item.getDescription();
                        venueEntity.distance = item.getDistance();
                        venueEntity.id = item.getId();
                        venueEntity.image = item.getImage();
                        StarredVenuesFragment.this.startActivity(Intents.getMessagingRoomActivity(getActivity(), venueEntity));
                    } else {
                        Toast.makeText(getActivity(), R.string.informer_profile_you_dont_have_public_profile, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Size of the current query result, so the count follows each new assignment of
         * venuesItems.
         */
        @Override
        public int getItemCount() {
            return venuesItems.size();
        }

        /**
         * Looks up the row views once per holder, so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public TextView venueName;
            public TextView venueCategory;
            public View rootView;

            public ViewHolder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.image_view_venue);
                venueName = (TextView) v.findViewById(R.id.text_view_venue_name);
                venueCategory = (TextView) v.findViewById(R.id.text_view_venue_category);
                rootView = v.findViewById(R.id.root_view);
            }
        }
    }
}
