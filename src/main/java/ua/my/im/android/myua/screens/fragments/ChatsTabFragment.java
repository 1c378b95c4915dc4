package ua.my.im.android.myua.screens.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.api.callers.ChatUpdatesCaller;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.events.ContactsChangedEvent;
import ua.my.im.android.myua.events.MainProfileCreatedEvent;
import ua.my.im.android.myua.events.NetworkConnectedEvent;
import ua.my.im.android.myua.events.NoNetworkEvent;
import ua.my.im.android.myua.events.PointerEvent;
import ua.my.im.android.myua.events.RoomChangedEvent;
import ua.my.im.android.myua.events.TypingEvent;
import ua.my.im.android.myua.events.UpdateChatUpdatesEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PermissionHelper;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.Typing;
import ua.my.im.android.myua.objects.roster.UploadContacts;
import ua.my.im.android.myua.phone.contacts.AndroidContact;
import ua.my.im.android.myua.phone.contacts.ContactBaseObject;
import ua.my.im.android.myua.phone.contacts.ContactsQuery;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.realm.RealmPhoneContactHelper;
import ua.my.im.android.myua.realm.RealmRoomHelper;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;
import ua.my.im.android.myua.screens.listeners.PhoneContactsCallback;
import ua.my.im.android.myua.screens.listeners.UpdateChatInfoListener;
import ua.my.im.android.myua.screens.venues.StarredVenuesFragment;

public class ChatsTabFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ViewPager viewPager;
    private ChatTabsAdapter adapter;

    private TabLayout tabs;

    private int tabSelected = 0;

    private boolean isFromLogin;

    private boolean updatingContacts;

    private Handler handler;

    private UpdateChatInfoListener unread = new UpdateChatInfoListener() {
        @Override
        public void updateUnreadForTab(int position, int count) {
            adapter.updateViewUnreadCount(position, count);
        }

        @Override
        public void updateChatlist() {
            getContacts();
        }
    };

    private String getOpenedRoom() {
        String openRoom =  ((ChatsListFragment) adapter.getItem(0)).getOpenedRoom();
        String openGroup =  ((ChatsListFragment) adapter.getItem(1)).getOpenedRoom();
        if (TextUtils.isEmpty(openRoom)) {
            if (!TextUtils.isEmpty(openGroup)) {
                openRoom = openGroup;
            } else {
                openRoom = "";
            }
        }
        return openRoom;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        Bundle b = getArguments();
        if (b != null) {
            isFromLogin = b.getBoolean(Intents.EXTRA_FROM_LOGIN, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        removeAllNotifications();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!Utils.haveInternet(getContext())) {
            if (getActivity() == null) return;
            ((BaseActivity)getActivity()).showInfoBox(R.string.informer_app_no_connection);
        }

        setupViewPager(viewPager);
        tabs.setupWithViewPager(viewPager);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assert tab != null;
            tab.setCustomView(adapter.getTabView(i));
        }
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                View v = tab.getCustomView();
                if (v != null) {
                    tabSelected = tab.getPosition();
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.text_area);
                    tv.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    TextView unreadCount = (TextView)tab.getCustomView().findViewById(R.id.unread_count_tab);
                    if (tab.getPosition() == 0 || tab.getPosition() == 1) {
                        final int count = ((ChatsListFragment) adapter.getItem(tab.getPosition())).getUnreadCount();
                        if (count > 0) {
                            unreadCount.setVisibility(View.VISIBLE);
                            unreadCount.setText(Utils.unreadCountString(count));
                        } else {
                            unreadCount.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                if (v != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.text_area);
                    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_50));
                    TextView unreadCount = (TextView)tab.getCustomView().findViewById(R.id.unread_count_tab);
                    if (tab.getPosition() == 0 || tab.getPosition() == 1) {
                        final int count = ((ChatsListFragment) adapter.getItem(tab.getPosition())).getUnreadCount();
                        if (count > 0) {
                            unreadCount.setVisibility(View.VISIBLE);
                            unreadCount.setText(Utils.unreadCountString(count));
                        } else {
                            unreadCount.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                if (v != null) {
                    TextView unreadCount = (TextView)tab.getCustomView().findViewById(R.id.unread_count_tab);
                    if (tab.getPosition() == 0 || tab.getPosition() == 1) {
                        final int count = ((ChatsListFragment) adapter.getItem(tab.getPosition())).getUnreadCount();
                        if (count > 0) {
                            unreadCount.setVisibility(View.VISIBLE);
                            unreadCount.setText(Utils.unreadCountString(count));
                        } else {
                            unreadCount.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        markAllAsNotTyping();

        if (isFromLogin) {
            updateChatLists();
        }

        if (!PreferenceHelper.isContactsSent()) {
            loadContacts();
        }

    }

    public void removeAllTabs() {
        tabs.removeAllViews();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.common_ok), okListener)
                .setNegativeButton(getString(R.string.common_cancel), null)
                .create()
                .show();
    }

    private void loadContacts() {
        PermissionHelper.checkContacts(new PermissionHelper.GrantPermissionCallback() {
            @Override
            public void granted() {
                showProgressDialog();
                getLoaderManager().initLoader(1, null, ChatsTabFragment.this);
            }

            @Override
            public void denied() {
                hideProgressDialog();
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.informer_title_contacts_perm_need)
                        .setMessage(R.string.informer_message_contacts_perm_need)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadContacts();
                            }
                        })
                        .setNeutralButton(R.string.common_grant_perm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intents.showApplicationSettings(getActivity());
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, null)
                        .create()
                        .show();
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ChatTabsAdapter(getChildFragmentManager(), getActivity());
        ChatsListFragment dialogsList = ChatsListFragment.newInstance(1);
        dialogsList.addListener(unread);
        adapter.addFragment(dialogsList, getResources().getString(R.string.common_dialogs));
        ChatsListFragment groupsFragment = ChatsListFragment.newInstance(2);
        groupsFragment.addListener(unread);
        adapter.addFragment(groupsFragment, getResources().getString(R.string.common_groups));
        StarredVenuesFragment venuesFragment = new StarredVenuesFragment();
        adapter.addFragment(venuesFragment, getResources().getString(R.string.venue_venues));
        viewPager.setAdapter(adapter);
    }

    public void updateChatsFragment() {
        ((ChatsListFragment) adapter.getItem(0)).getObjectsUpdateAdapter();
        ((ChatsListFragment) adapter.getItem(1)).getObjectsUpdateAdapter();
    }

    class ChatTabsAdapter extends FragmentStatePagerAdapter {
        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private Context context;

        public ChatTabsAdapter(FragmentManager manager, Context c) {
            super(manager);
            context = c;
        }

        @Override
        public BaseFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * When the screen is made again, the pager shows the pages it restored instead of the ones
         * added here, so those take their place in the held list and get the unread listener.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            if (fragment instanceof ChatsListFragment) ((ChatsListFragment) fragment).addListener(unread);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(BaseFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        private View dialogView;
        private View groupsView;

        public View getTabView(int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.tab_dialog_layout, null);
            TextView tv = (TextView) v.findViewById(R.id.text_area);
            tv.setText(mFragmentTitleList.get(position));

            TextView unreadCount = (TextView)v.findViewById(R.id.unread_count_tab);
            if (mFragmentList.get(position) instanceof ChatsListFragment) {
                ChatsListFragment fragment = (ChatsListFragment) mFragmentList.get(position);
                final int count = fragment.getUnreadCount();
                if (count > 0) {
                    unreadCount.setVisibility(View.VISIBLE);
                    unreadCount.setText(Utils.unreadCountString(count));
                } else {
                    unreadCount.setVisibility(View.GONE);
                }
            } else {
                unreadCount.setVisibility(View.GONE);
            }

            if (position == 0) {
                dialogView = v;
            } else if (position == 1) {
                groupsView = v;
            }

            if (position == tabSelected) {
                tv.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            } else {
                tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_50));
            }
            return v;
        }

        public void updateViewUnreadCount(int position, int count) {
            View v;
            if (position == 0) {
                v = dialogView;
            } else if (position == 1) {
                v = groupsView;
            } else {
                return;
            }

            TextView unreadCount = (TextView)v.findViewById(R.id.unread_count_tab);
            if (count > 0) {
                unreadCount.setVisibility(View.VISIBLE);
                unreadCount.setText(Utils.unreadCountString(count));
            } else {
                unreadCount.setVisibility(View.GONE);
            }
        }
    }

    private void markAllAsNotTyping() {
        Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        RealmResults<ChatUpdateRealm> rooms = realm.where(ChatUpdateRealm.class).equalTo("typing", true).findAll();
        if (rooms != null && rooms.size() > 0) {
            realm.beginTransaction();
            for (int i = rooms.size() - 1; i >= 0; i--) {
                ChatUpdateRealm room = rooms.get(i);
                room.setTyping(false);
                realm.copyToRealmOrUpdate(room);
            }
            realm.commitTransaction();

            updateChatsFragment();
        }
        realm.close();
    }

    public void onEventMainThread(MainProfileCreatedEvent event) {
        getChatUpdates();
    }

    // refresh contacts, then chat updates
    private void updateChatLists() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getContacts();
                }
            });
        }
    }

    // after contacts are updated - get chats info
    private void contactsUpdated() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatingContacts = false;
                    getChatUpdates();
                }
            });
        }
    }

    private void getContacts() {
        if (!updatingContacts) {
            updatingContacts = true;
            ContactsCaller.getContacts(getActivity().getApplicationContext(), PreferenceHelper.getContactsTimestamp(), 1, new BaseCallerCallback() {
                @Override
                public void error(ErrorResp errorResp) {
                    contactsUpdated();
                }

                @Override
                public void success() {
                    contactsUpdated();
                }
            });
        }
    }



    private void getChatUpdates() {
        if (getActivity() != null) {
            ChatUpdatesCaller.getAllChatUpdates(getMyUaApplication(), 1L, new BaseCallerCallback() {
                @Override
                public void error(ErrorResp errorResp) {

                }

                @Override
                public void success() {
                    updateChatsFragment();
                }
            });
        }
    }

    public void onEventMainThread(final PointerEvent pointerEvent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Pointer pointer = pointerEvent.getPointer();
                    if (!pointer.feedId.equals(getOpenedRoom())) {
                        updatePointers(pointer);
                    }
                }
            });
        }
    }

    public void onEventMainThread(ContactsChangedEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateChatsFragment();
                }
            });
        }
    }

    private void updatePointers(final Pointer pointer) {
        final long seen = pointer.seen;
        final long delivered = pointer.delivered;
        final String roomId = pointer.feedId;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealmRoomHelper.updateRoomPointers(getActivity(), seen, delivered, roomId, new ObjectsUpdatedCallback() {
                    @Override
                    public void objectsUpdated(boolean updated) {
                        updateChatsFragment();
                    }
                });
            }
        });
    }

    public void onEventMainThread(UpdateChatUpdatesEvent updateChatUpdatesEvent) {
        if (getActivity() != null) {
            updateChatsFragment();
        }
    }

    public void onEventMainThread(final TypingEvent typingEvent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Typing typing = typingEvent.getTyping();
                    showTyping(typing);
                }
            });
        }
    }

    public void onEventMainThread(RoomChangedEvent event) {
        if (getActivity() != null) {
            updateChatsFragment();
        }
    }

    private void showTyping(final Typing typing) {
        Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        if (realm != null) {
            RealmResults<ChatUpdateRealm> rooms = realm.where(ChatUpdateRealm.class).equalTo("feedId", typing.feedId).equalTo("typing", false).findAll();
            if (rooms != null && rooms.size() > 0) {
                final ChatUpdateRealm room = rooms.first();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(final Realm realm) {
                        room.setTyping(true);
                        realm.copyToRealmOrUpdate(room);

                        updateChatsFragment();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        room.setTyping(false);
                                        realm.copyToRealmOrUpdate(room);

                                        updateChatsFragment();
                                    }
                                });
                                realm.close();
                            }
                        }, 3000);
                    }
                });
            } else {
                realm.close();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == 1) {
            Uri contentUri = ContactsQuery.CONTENT_URI;
            cursorLoader = new CursorLoader(getActivity(), contentUri, ContactsQuery.PROJECTION,
                    "display_name<>'' AND in_visible_group=1 AND (mimetype='vnd.android.cursor.item/phone_v2' OR mimetype='vnd.android.cursor.item/email_v2' OR mimetype='vnd.android.cursor.item/com.skype.android.chat.action' OR mimetype='vnd.android.cursor.item/vnd.com.vkontakte.android.profile')",
                    null,
                    "sort_key");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 1 && data.getCount() != 0) {
            ArrayList<AndroidContact> contactsList = new ArrayList<>();
            data.moveToFirst();
            ContactBaseObject contactObject = new ContactBaseObject(data);
            AndroidContact ac = new AndroidContact(contactObject.lookUpKey, contactObject.displayName);
            ac.updateFields(contactObject);

            while (data.moveToNext()) {
                ContactBaseObject cbo = new ContactBaseObject(data);
                if (ac.lookupKey.equals(cbo.lookUpKey)) {
                    ac.updateFields(cbo);
                } else {
                    contactsList.add(ac);
                    ac = new AndroidContact(cbo.lookUpKey, cbo.displayName);
                    ac.updateFields(cbo);
                }
            }
            contactsList.add(ac);
            RealmPhoneContactHelper.addContacts(getActivity(), contactsList, new ObjectsUpdatedCallback() {
                @Override
                public void objectsUpdated(boolean updated) {
                    sendContactsToWS();
                }
            });
        } else {
            PreferenceHelper.setContactsSentFirstTime();
            hideProgressDialog();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void sendContactsToWS() {
        final MyUaApplication application = getMyUaApplication();
        RealmPhoneContactHelper.getContactsToSendToWS(application, new PhoneContactsCallback() {
            @Override
            public void localContacts(final ArrayList<ContactEntity> contacts) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UploadContacts uploadContacts = new UploadContacts();
                        uploadContacts.ref = application.getRef();
                        uploadContacts.contacts = contacts;
                        byte[] messageBytes = RosterObjectHydrator.generateBytesToSendFromObject(uploadContacts);
                        MyUaApi.sendIDRequestWithToken(messageBytes, new AsyncHttpClient.StringCallback() {

                            @Override
                            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                                if (source != null && source.code() == ApiConstants.SUCCESS) {
                                    RealmPhoneContactHelper.markAllAsSent(application);
                                    PreferenceHelper.setContactsSentFirstTime();
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                            }
                                        });
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), R.string.informer_contact_error_contact_sync, Toast.LENGTH_LONG).show();
                                                hideProgressDialog();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
        });
    }

    public void onEventMainThread(NoNetworkEvent event) {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).showInfoBox(R.string.informer_app_no_connection);
        }
    }

    public void onEventMainThread(NetworkConnectedEvent event) {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).hideInfoBox();
        }
    }
}
