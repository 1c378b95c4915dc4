/*
 * Lets the user pick several friends from the contacts Realm to add to a chat feed, and returns
 * their user ids to the calling activity. Arguments give a profile type to filter contacts by and
 * the feed id. The feed's ChatUpdateRealm is loaded in onViewCreated, and the contact results are
 * loaded in onActivityCreated, which runs after it, so both are ready before the adapter binds a
 * row. Selected ids live in mMultiSelector; row taps toggle them, and a ContactsChangedEvent
 * reloads contacts and prunes selections that disappeared. The done menu item and the fab both go
 * through finishWithResult, which sets RESULT_OK with the ids only when the device is online.
 */
package ua.my.im.android.myua.screens.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.ContactsChangedEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.listeners.SwipeRefreshListener;

public class AddToChatFragment extends BaseFragment {

    private static final String TAG = "createGroupFragment";

    private Handler handler;

    /**
     * Two Realm instances: realmRoom backs roomRealm, and realm backs the contacts results. Both
     * stay open until onDestroy because the objects read from them are live.
     */
    private Realm realm, realmRoom;
    /**
     * Live results from getContacts; the adapter reads this field directly, so replacing it and
     * notifying the adapter is enough to refresh the list.
     */
    private RealmResults<ContactEntityRealm> contacts;
    private RecyclerView contactsRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ContactMultiSelectAdapter contactsAdapter;

    private View fabDone;
    private SwipeRefreshListener listener;
    /**
     * Profile type used to filter contacts; the value 2 also enables the create-public-profile
     * block when the list is empty.
     */
    private int listType;
    private String feedId;
    /**
     * Selected userIds in the order they were picked. A duplicate is never added, because
     * updateItem removes an id that is already present instead of adding it again.
     */
    private ArrayList<String> mMultiSelector = new ArrayList<>();
    private ChatUpdateRealm roomRealm;

    /**
     * Arguments are read back in onCreate.
     */
    public static AddToChatFragment newInstance(int listType, String roomId) {
        final Bundle args = new Bundle();
        args.putInt(Intents.EXTRA_LIST_TYPE, listType);
        args.putString(Intents.EXTRA_ROOM_ID, roomId);
        AddToChatFragment fragment = new AddToChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        setHasOptionsMenu(true);
        // getArguments is dereferenced without a null check, so the fragment must be created
        // through newInstance or given the same arguments.
        listType = getArguments().getInt(Intents.EXTRA_LIST_TYPE);
        feedId = getArguments().getString(Intents.EXTRA_ROOM_ID);
    }

    public void addListener(SwipeRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_users, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The toolbar done item takes the same path as the fab.
            case R.id.action_done:
                finishWithResult();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void finishWithResult() {
        if (getActivity() != null) {
            // Offline, the activity stays open with a snackbar and the selection is kept. Online,
            // the ids go back under the "set" key.
            if (Utils.haveInternet(getActivity())) {
                Intent result = new Intent();
                result.putStringArrayListExtra("set", mMultiSelector);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            } else {
                Snackbar.make(contactsRecyclerView,
                        R.string.informer_app_no_connection, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactsRecyclerView = (RecyclerView) view.findViewById(R.id.list_contacts);
        Utils.setItemDecoratorToList(contactsRecyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh work is delegated; if addListener was never called, the swipe triggers
                // no reload.
                if (listener != null) listener.actionSwipeToRefresh();
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        contactsRecyclerView.setLayoutManager(mLayoutManager);
        // The spinner is shown at start and is turned off only when another component calls
        // hideSwipeToRefresh.
        mSwipeRefreshLayout.setRefreshing(true);

        fabDone = view.findViewById(R.id.fab_done);
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Stays disabled until at least one contact is selected; updateMultiSelect and the row
        // click listener keep that rule.
        fabDone.setEnabled(false);

        realmRoom = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        // May be null when no feed with this id is stored; rows then take the non-room branch that
        // compares against feedId.
        roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", feedId).findFirst();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opened after onViewCreated, so roomRealm is already loaded when the adapter is first
        // created by updateAdapter.
        realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        updateUIForExistsObjects();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After these close, contacts and roomRealm can no longer be read.
        realm.close();
        realmRoom.close();
    }

    private void updateUIForExistsObjects() {
        contacts = getContacts();
        updateAdapter();
    }

    /**
     * Creates the adapter once and afterwards only notifies it; this works because the adapter
     * reads the contacts field each time.
     */
    private void updateAdapter() {
        if (getActivity() == null) return;
        // List type 2 with no stored public profile shows the create block instead of the empty
        // view.
        if (contacts == null || contacts.size() == 0) {
            // list type 2 without a public profile offers to create one
            if (listType == 2 && TextUtils.isEmpty(PreferenceHelper.getPublicUser().id))
                showCreatePublicUserBlock();
            else {
                hideCreatePublicUserBlock();
                showEmptyView();
            }
        } else {
            hideCreatePublicUserBlock();
            if (contactsAdapter == null) {
                contactsAdapter = new ContactMultiSelectAdapter();
                contactsRecyclerView.setAdapter(contactsAdapter);
            } else {
                contactsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showCreatePublicUserBlock() {
        if (getActivity() == null || getView() == null) return;
        // Posted to the UI thread. The block hides the list and the empty view, shows the
        // public-profile prompt, and wires its button to open the profile screen in create mode.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                View content = view.findViewById(R.id.content);
                View emptyView = view.findViewById(R.id.empty_view);
                View emptyPublicUser = view.findViewById(R.id.public_user_empty);
                if (content != null) content.setVisibility(View.GONE);
                if (emptyView != null) emptyView.setVisibility(View.GONE);
                if (emptyPublicUser != null) emptyPublicUser.setVisibility(View.VISIBLE);
                view.findViewById(R.id.create_public_profile_button)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(Intents.getProfileActivity(getActivity(), Intents.PUBLIC_PROFILE_CREATE));
                            }
                        });
            }
        });
    }

    private void hideCreatePublicUserBlock() {
        if (getActivity() == null || getView() == null) return;
        // Restores the list and hides both the empty view and the public-profile prompt.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                View content = view.findViewById(R.id.content);
                View emptyView = view.findViewById(R.id.empty_view);
                View emptyPublicUser = view.findViewById(R.id.public_user_empty);
                if (content != null) content.setVisibility(View.VISIBLE);
                if (emptyView != null) emptyView.setVisibility(View.GONE);
                if (emptyPublicUser != null) emptyPublicUser.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Maps each id to a UserEntity from the contacts Realm. Each id must match a stored contact
     * because the lookup result is used without a null check. Photo and thumbnail are copied
     * together and only when the photo is non-empty.
     */
    private ArrayList<UserEntity> getUsersFromId(ArrayList<String> members) {
        ArrayList<UserEntity> users = new ArrayList<>();
        for (String memberId : members) {
            ContactEntityRealm contactEntityRealm = realm.allObjects(ContactEntityRealm.class)
                    .where().equalTo("userId", memberId).findFirst();
            UserEntity user = new UserEntity();
            user.id = contactEntityRealm.getUserId();
            user.name = contactEntityRealm.getName();
            if (!TextUtils.isEmpty(contactEntityRealm.getPhoto())) {
                user.photo = contactEntityRealm.getPhoto();
                user.thumbnail = contactEntityRealm.getThumbnail();
            }
            users.add(user);
        }
        return users;
    }

    /**
     * Toolbar title: a count format once one or more contacts are selected, the plain label at
     * zero.
     */
    private String participants(int num) {
        if (num > 0) {
            return getString(R.string.create_chat_add_users_format, num);
        } else {
            return getString(R.string.create_chat_add_users);
        }
    }

    /**
     * Linear scan over the room's member ids; it is only called when roomRealm is non-null.
     */
    private boolean checkIdInRoom(String id) {
        for (int i = 0; i < roomRealm.getRoom().getMembers().size(); i++) {
            if (roomRealm.getRoom().getMembers().get(i).getString().equals(id)) return true;
        }
        return false;
    }

    private RealmResults<ContactEntityRealm> getContacts() {
        // Keeps contacts with a userId, this fragment's profile type and friend status. Rows
        // without a userId are excluded because selection and membership checks match on userId.
        RealmResults<ContactEntityRealm> contactResults = realm.allObjects(ContactEntityRealm.class)
                .where()
                .isNotNull("userId")
                .equalTo("profileType", listType)
                .equalTo("status", EnumConstants.CONTACT_STATUS_FRIEND)
                .findAll();
        contactResults.sort("nameSearch", Sort.ASCENDING);
        return contactResults;
    }

    public void hideSwipeToRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void showSwipeToRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ContactsChangedEvent event){
        contacts = getContacts();
        updateAdapter();
        updateMultiSelect();
    }

    // Drops selections that are no longer in the contact list
    private void updateMultiSelect() {
        // The explicit Iterator allows removal while looping without a
        // ConcurrentModificationException.
        Iterator<String> iterator = mMultiSelector.iterator();
        while (iterator.hasNext()) {
            String selected = iterator.next();
            // The query runs inside the freshly loaded contacts, so a selected id survives only if
            // that contact still passes getContacts' filters.
            RealmQuery<ContactEntityRealm> query = contacts.where().equalTo("userId", selected);
            RealmResults<ContactEntityRealm> result = query.findAll();
            if (result.size() < 1) iterator.remove();
        }
        // The cast requires the host activity to be a BaseActivity.
        if (getActivity() != null) ((BaseActivity) getActivity()).getToolbar().setTitle(participants(mMultiSelector.size()));
        if (mMultiSelector.size() == 0) fabDone.setEnabled(false); else fabDone.setEnabled(true);
    }

    private class ContactMultiSelectAdapter extends RecyclerView.Adapter<ContactsHolder> {

        @Override
        public ContactsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_contact_multiselect, parent, false);
            return new ContactsHolder(view);
        }

        @Override
        public void onBindViewHolder(final ContactsHolder holder, int position) {
            // The position maps straight into contacts, because this list has no header row.
            ContactEntityRealm contactEntity = contacts.get(position);
            final String contactUserId = contactEntity.getUserId();
            // The avatar here loads the full photo, and the letter drawable is keyed by the
            // contact's id, not its userId.
            if (!TextUtils.isEmpty(contactEntity.getPhoto())) {
                int imageSize = getResources().getDimensionPixelSize(R.dimen.room_avatar_size);
                Utils.loadAvatarImage(holder.avatar, contactEntity.getPhoto(), imageSize,
                        Utils.getTextDrawable(contactEntity.getName(), contactEntity.getId()), 0);
            } else {
                holder.avatar.setImageDrawable(Utils.getTextDrawable(contactEntity.getName(),
                                        contactEntity.getId()));
            }
            holder.contactName.setText(contactEntity.getName());
            // existing members (group feed) or the feed's own user can't be picked
            if (roomRealm != null && roomRealm.getFeedType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
                if (checkIdInRoom(contactUserId)) {
                    holder.itemView.setEnabled(false);
                    holder.selectedIndicator.setEnabled(false);
                } else {
                    holder.itemView.setEnabled(true);
                    holder.selectedIndicator.setEnabled(true);
                }
            } else {
                // In non-room feeds the feed id is compared with the contact's userId, so the
                // contact the feed is with is disabled.
                if (feedId.equals(contactUserId)) {
                    holder.itemView.setEnabled(false);
                    holder.selectedIndicator.setEnabled(false);
                } else {
                    holder.itemView.setEnabled(true);
                    holder.selectedIndicator.setEnabled(true);
                }
            }

            // Set on every bind because holders are recycled, so a reused row does not keep a
            // previous contact's check state.
            if (hasItem(contactUserId)) holder.selectedIndicator.setChecked(true); else holder.selectedIndicator.setChecked(false);

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateItem changes the selection first, and the checkbox then mirrors the
                    // new state.
                    if (updateItem(contactUserId))
                        holder.selectedIndicator.setChecked(false);
                    else
                        holder.selectedIndicator.setChecked(true);

                    if (mMultiSelector.size() == 0) fabDone.setEnabled(false); else fabDone.setEnabled(true);

                    if (getActivity() != null) ((BaseActivity) getActivity()).getToolbar().setTitle(participants(mMultiSelector.size()));
                }
            });
        }

        // Toggles the selection; returns true if the user was deselected
        private boolean updateItem(String userId) {
            // Removing and then returning at once ends the loop before the iterator sees the
            // change, which avoids a ConcurrentModificationException.
            for (String selected : mMultiSelector) {
                if (selected.equals(userId)) {
                    mMultiSelector.remove(selected);
                    return true;
                }
            }
            mMultiSelector.add(userId);
            return false;
        }

        private boolean hasItem(String userId) {
            for (String selected : mMultiSelector) {
                if (selected.equals(userId)) return true;
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // Reads the current contacts field, which onEventMainThread may have replaced.
            return contacts.size();
        }

    }

    private class ContactsHolder extends RecyclerView.ViewHolder {

        private View view;
        private final ImageView avatar;
        private final TextView contactName;
        private final AppCompatCheckBox selectedIndicator;

        public ContactsHolder(View itemView) {
            super(itemView);
            // The click listener is attached to root_view, and enabled state is set on itemView
            // and on the checkbox.
            view = itemView.findViewById(R.id.root_view);
            avatar = (ImageView) itemView.findViewById(R.id.image_view_avatar);
            contactName = (TextView) itemView.findViewById(R.id.text_view_contact_name);
            selectedIndicator = (AppCompatCheckBox) itemView.findViewById(R.id.selected_indicator);
            // Not clickable, so a tap reaches the row listener, which toggles the selection and
            // sets the check itself.
            selectedIndicator.setClickable(false);
        }

    }
}
