/*
 * Binds a list of VenueEntity items to venue rows and opens a venue chat when a row is tapped. The
 * list is kept by reference, so the caller's clear and addAll followed by notifyDataSetChanged are
 * what refresh it. Each bind sets every view state both ways, because RecyclerView reuses holders
 * across positions. A tap first checks connectivity and then whether a public profile with an id
 * exists, offering to create one when it does not.
 */
package ua.my.im.android.myua.screens.venues;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ua.my.im.android.myua.R;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.objects.roster.VenueEntity;

public class VenuesListAdapter extends RecyclerView.Adapter<VenuesListAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * The same list object the caller passes in, not a copy.
     */
    private final List<VenueEntity> venuesItems;

    /**
     * Read on every bind, so a change reaches rows only as they are rebound.
     */
    private boolean isPermGranted = false;

    /**
     * Computed once from a dimension resource and passed to each image load as the target size.
     */
    private int imageSize;

    /**
     * Needs a live activity: its resources give the avatar size here, and it later starts
     * activities and shows dialogs.
     */
    public VenuesListAdapter(Activity activity, List<VenueEntity> items, boolean perm) {
        setIsPermGranted(perm);
        this.activity = activity;
        this.venuesItems = items;
        imageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.room_avatar_size);
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Looks up each row view once, so onBindViewHolder does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View venueStarred;
        public TextView venueName;
        public TextView venueCategory;
        public TextView venueDistance;
        public TextView venueCount;
        public View rootView;

        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image_view_venue);
            venueStarred = v.findViewById(R.id.starred);
            venueName = (TextView) v.findViewById(R.id.text_view_venue_name);
            venueCategory = (TextView) v.findViewById(R.id.text_view_venue_category);
            venueDistance = (TextView) v.findViewById(R.id.text_view_venue_distance);
            venueCount = (TextView) v.findViewById(R.id.text_view_venue_count);
            rootView = v.findViewById(R.id.root_view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // инфлейтим лэйаут в холдер
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_venue_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // заполняем контент
        final VenueEntity item = venuesItems.get(position);
        // TextUtils.isEmpty is true for null as well as for an empty string, so a null image is
        // passed on as an empty string; either way the text drawable built from name and id is the
        // fallback.
        if (!TextUtils.isEmpty(item.image)) {
            Utils.loadAvatarImage(holder.image, item.image, imageSize,
                    Utils.getTextDrawable(item.name, item.id), 0);
        } else {
            Utils.loadAvatarImage(holder.image, "", imageSize,
                    Utils.getTextDrawable(item.name, item.id), 0);
        }
        // Both branches are needed: a recycled holder may still show the star from an earlier row.
        if (item.starred){
            holder.venueStarred.setVisibility(View.VISIBLE);
        } else {
            holder.venueStarred.setVisibility(View.GONE);
        }

        holder.venueName.setText(item.name);
        holder.venueCategory.setText(item.category);
        // Distances are shown only with permission; without it the request was made around the
        // default location, so they would not be measured from the user.
        if (isPermGranted) {
            holder.venueDistance.setVisibility(View.VISIBLE);
            holder.venueDistance.setText(Utils.calculateDistance(item.distance,
                    holder.venueDistance.getContext()));
        } else {
            holder.venueDistance.setVisibility(View.GONE);
        }
        // Example: 12 attendees give "12" followed by the venue_people_suffix string.
        holder.venueCount.setText(String.valueOf(item.attendees)
                + holder.venueCount.getContext().getString(R.string.venue_people_suffix));
        // A new listener is set on each bind so it captures the item at this position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Offline, a long Snackbar is shown and nothing is opened.
                if (!Utils.haveInternet(getActivity())){
                    Snackbar snackbar = Snackbar.make(v, R.string.informer_venue_connection_lost,
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                    return;
                }

                // Opening a venue room requires a stored public profile with a non-empty id.
                UserEntity publicProfile = PreferenceHelper.getPublicUser();
                if (publicProfile != null && !TextUtils.isEmpty(publicProfile.id)){
                    getActivity().startActivity(
                            Intents.getMessagingRoomActivity(getActivity(), item));
                } else {
                    // Without such a profile a dialog offers to create one; cancel has no listener
                    // and only closes the dialog, while create opens the profile screen in its
                    // create mode.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.common_profile)
                            .setMessage(R.string.informer_profile_you_dont_have_public_profile)
                            .setNegativeButton(R.string.common_cancel, null)
                            .setPositiveButton(R.string.common_create,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().startActivity(
                                                    Intents.getProfileActivity(getActivity(), Intents.PUBLIC_PROFILE_CREATE));
                                        }
                                    })
                            .create().show();
                }
            }
        });
    }

    public boolean isPermGranted() {
        return isPermGranted;
    }

    public void setIsPermGranted(boolean permGranted) {
        isPermGranted = permGranted;
    }

    @Override
    public int getItemCount() {
        // Follows the shared list, so after the caller clears it the count is zero until it is
        // refilled.
        return venuesItems.size();
    }
}
