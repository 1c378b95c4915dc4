/*
 * Shows one type of contacts from the local Realm database in a pull-to-refresh list, chosen by
 * the list type passed to newInstance. The lifecycle fixes the order: onViewCreated finds the list
 * and refresh views, onActivityCreated opens the Realm and does the first load, and onDestroyView
 * closes it. retrieveContacts rebuilds the shared contacts list from two queries. updateAdapter
 * then picks between the list, an empty view or a block for creating a public profile. Pull
 * gestures go to the registered SwipeRefreshListener, and event-bus events reload or rebind the
 * list.
 */
package ua.my.im.android.myua.screens.fragments;

import android.os.Bundle;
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

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.UpdateUserEvent;
import ua.my.im.android.myua.events.UserStatusChangedEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.listeners.SwipeRefreshListener;

public class ContactsFragment extends BaseFragment implements OnPullRefresh {
    /**
     * Profile type to show; read from the arguments in onCreate and matched against profileType in
     * both queries, and the value 2 enables the public-profile block when the list is empty.
     */
    private int listType;
    private RecyclerView contactsRecyclerView;
    private ContactsAdapter contactsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Open only between onActivityCreated and onDestroyView, and null outside that span, which
     * retrieveContacts checks before querying.
     */
    private Realm realm;
    /**
     * Merged result of the last retrieveContacts, contacts with an account first; replaced rather
     * than edited on each reload, and read directly by the adapter.
     */
    private ArrayList<ContactEntityRealm> contacts;
    /**
     * Single receiver for pull gestures; addListener replaces any earlier one, and a gesture made
     * while none is set does nothing.
     */
    private SwipeRefreshListener listener;

    /**
     * Keeps the list type in the argument bundle rather than only in a field, so it is still there
     * when the system recreates the fragment from saved state.
     */
    public static ContactsFragment newInstance(int listType) {
        Bundle args = new Bundle();
        args.putInt(Intents.EXTRA_LIST_TYPE, listType);
        ContactsFragment fragment = new ContactsFragment();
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
        // getArguments is non-null only if the fragment was built through newInstance or was given
        // arguments some other way.
        listType = getArguments().getInt(Intents.EXTRA_LIST_TYPE);
    }

    public void addListener(SwipeRefreshListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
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
                if (listener != null) {
                    listener.actionSwipeToRefresh();
                }
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        contactsRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opened here, after onViewCreated, so the first load below can already reach the refresh
        // layout and the list view.
        realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        updateUIForExistsObjects();
    }

    /**
     * Closes the Realm opened with this view. Until the next view opens it again, retrieveContacts
     * leaves the contacts as they are.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
        realm = null;
    }

    private void updateUIForExistsObjects() {
        retrieveContacts();
        // With nothing stored yet, the spinner is shown instead of an empty view; the empty view
        // or public-profile block appears only when a later reload calls updateAdapter.
        if (contacts != null && contacts.size() > 0) {
            updateAdapter();
        } else {
            // post runs setRefreshing after the layout is attached and measured; called earlier,
            // the spinner may not appear.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    private void updateAdapter() {
        // Events can arrive after the fragment is detached; with no activity nothing is touched.
        if (getActivity() != null) {
            if (contacts == null || contacts.size() == 0) {
                // Example: list type 2 with an empty stored public user id shows the
                // create-profile block, while any other type, or type 2 with an id, shows the
                // empty view.
                if (listType == 2
                        &&
                        TextUtils.isEmpty(PreferenceHelper.getPublicUser().id)) {
                    showCreatePublicUserBlock();
                } else {
                    hideCreatePublicUserBlock();
                    showEmptyView();
                }
            } else {
                hideCreatePublicUserBlock();
                // The adapter is created once and reads the fragment's contacts field directly.
                // A new list view (the view was made again) is given it; later calls only notify
                // it, which is enough because retrieveContacts replaces that field.
                if (contactsAdapter == null) {
                    contactsAdapter = new ContactsAdapter();
                    contactsRecyclerView.setAdapter(contactsAdapter);
                } else if (contactsRecyclerView.getAdapter() != contactsAdapter) {
                    contactsRecyclerView.setAdapter(contactsAdapter);
                } else {
                    contactsAdapter.notifyDataSetChanged();
                }
                hideSwipeToRefresh();
            }
        }
    }

    private void showCreatePublicUserBlock() {
        if (getActivity() != null && getView() != null) {
            hideLoadingIndicator();
            // Visibility changes are posted to the UI thread, and the button's click listener is
            // set again on each call, replacing the earlier one.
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
                    view.findViewById(R.id.create_public_profile_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the profile screen in its public-profile-create mode.
                            startActivity(Intents.getProfileActivity(getActivity(), Intents.PUBLIC_PROFILE_CREATE));
                        }
                    });
                }
            });
        }
    }

    private void hideCreatePublicUserBlock() {
        if (getActivity() != null && getView() != null) {
            // Counterpart of showCreatePublicUserBlock: shows the content, hides both empty blocks
            // and leaves the loading indicator as it is.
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
    }

    /**
     * Full reload used by UpdateUserEvent and outside callers; unlike the first load, it always
     * stops the spinner, even when the result is empty.
     */
    public void getObjectsUpdateAdapter() {
        retrieveContacts();
        updateAdapter();
        hideSwipeToRefresh();
    }

    private void retrieveContacts() {
        if (realm != null) {
            // Both queries take contacts of the current list type and drop three statuses; they
            // differ only in whether userId is null, which splits contacts with an account from
            // those without one.
            RealmResults<ContactEntityRealm> withoutAccount = realm.allObjects(ContactEntityRealm.class).where()
                    .isNull("userId")
                    .equalTo("profileType", listType)
                    .notEqualTo("status", EnumConstants.CONTACT_STATUS_PENDING)
                    .notEqualTo("status", EnumConstants.CONTACT_STATUS_SPAMMER)
                    .notEqualTo("status", EnumConstants.CONTACT_STATUS_I_AM_SPAMMER)
                    .findAllSorted("userId", Sort.DESCENDING);
            withoutAccount.sort("nameSearch", Sort.ASCENDING);
            RealmResults<ContactEntityRealm> withAccount = realm.allObjects(ContactEntityRealm.class).where()
                    .isNotNull("userId")
                    .equalTo("profileType", listType)
                    .notEqualTo("status", EnumConstants.CONTACT_STATUS_PENDING)
                    .notEqualTo("status", EnumConstants.CONTACT_STATUS_SPAMMER)
                    .notEqualTo("status", EnumConstants.CONTACT_STATUS_I_AM_SPAMMER)
                    .findAllSorted("userId", Sort.DESCENDING);
            withAccount.sort("nameSearch", Sort.ASCENDING);
            // Contacts with an account come first, then those without one
            contacts = new ArrayList<>();
            for (ContactEntityRealm object : withAccount) {
                contacts.add(object);
            }
            for (ContactEntityRealm object : withoutAccount) {
                contacts.add(object);
            }
        }
    }

    public void hideSwipeToRefresh() {
        // Posts through the activity, so it can be called from any thread; it does nothing before
        // the view exists or once the fragment is detached.
        if (mSwipeRefreshLayout != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void showSwipeToRefresh() {
        // Runs directly, so it must be called on the UI thread and only after onViewCreated has
        // set the layout.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Rebinds the current list without querying again, so only the display of contacts already
     * loaded changes.
     */
    public void onEventMainThread(UserStatusChangedEvent event) {
        updateAdapter();
    }

    /**
     * Queries Realm again before rebinding, so contacts that were added or removed show up.
     */
    public void onEventMainThread(UpdateUserEvent event) {
        getObjectsUpdateAdapter();
    }

    /**
     * Reads the enclosing fragment's contacts list on every call, so it holds no copy and shows
     * whatever retrieveContacts last built.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

        private int imageSize;

        public ContactsAdapter() {
            // Needs an attached activity; updateAdapter builds it only after checking getActivity.
            imageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.room_avatar_size);
        }

        @Override
        public ContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_contact, parent, false);

            return new ContactsAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ContactsAdapter.ViewHolder holder, int position) {
            // item is final because the click listener below captures it.
            final ContactEntityRealm item = contacts.get(position);
            // With no photo, the letter drawable made from name and id is shown directly; with a
            // photo, the same drawable is handed to loadAvatarImage together with the photo and
            // the pixel size.
            if (!TextUtils.isEmpty(item.getPhoto())) {
                Utils.loadAvatarImage(holder.avatar, item.getPhoto(), imageSize, Utils.getTextDrawable(item.getName(), item.getId()), 0);
            } else {
                holder.avatar.setImageDrawable(Utils.getTextDrawable(item.getName(), item.getId()));
            }
            holder.contactName.setText(item.getName());
            // Set on every bind because holders are reused for other rows; a contact without
            // userId opens its info by local id, otherwise by userId, with an empty string for the
            // other.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(item.getUserId())) {
                        startActivity(Intents.getContactInfoActivity(getActivity(), item.getId(), ""));
                    } else {
                        startActivity(Intents.getContactInfoActivity(getActivity(), "", item.getUserId()));
                    }
                }
            });
            // Contacts without an account never show a status icon. Status 2 shows the radius
            // icon, statuses 3, 4 and 6 show the blocked icon, and any other status shows none.
            if (TextUtils.isEmpty(item.getUserId())) {
                // Both icons are set in every branch because a recycled holder keeps the
                // visibility from its previous row.
                holder.blockStatus.setVisibility(View.GONE);
                holder.radiusStatus.setVisibility(View.GONE);
            } else {
                if (item.getStatus() == EnumConstants.CONTACT_STATUS_FRIEND) {
                    holder.radiusStatus.setVisibility(View.VISIBLE);
                    holder.blockStatus.setVisibility(View.GONE);
                } else if (item.getStatus() == EnumConstants.CONTACT_STATUS_I_AM_BLOCKED
                        || item.getStatus() == EnumConstants.CONTACT_STATUS_BLOCKED
                        || item.getStatus() == EnumConstants.CONTACT_STATUS_SPAMMER) {
                    holder.blockStatus.setVisibility(View.VISIBLE);
                    holder.radiusStatus.setVisibility(View.GONE);
                } else {
                    holder.blockStatus.setVisibility(View.GONE);
                    holder.radiusStatus.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // contacts is non-null here, since the adapter is only made after a non-empty load.
            return contacts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatar;
            public TextView contactName;
            public ImageView radiusStatus;
            public ImageView blockStatus;
            public View rootView;

            /**
             * Looks up the row's views once per inflated row, so binding does not search the
             * layout again.
             */
            public ViewHolder(View v) {
                super(v);
                avatar = (ImageView) v.findViewById(R.id.image_view_avatar);
                contactName = (TextView) v.findViewById(R.id.text_view_contact_name);
                blockStatus = (ImageView) v.findViewById(R.id.status_blocked);
                radiusStatus = (ImageView) v.findViewById(R.id.status_radius);
                rootView = v.findViewById(R.id.root_view);
            }
        }
    }
}
