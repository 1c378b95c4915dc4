/*
 * Shows two paged tabs, one for the user's main profile and one for the public profile. Each page
 * holds a contacts list or a chat-creation list, depending on the type passed to newInstance. When
 * the activity is ready, the fragment builds the pager and tab headers and asks the server for
 * contacts through ContactsCaller. Once the contacts permission is granted, it also reads the
 * phone book through a cursor loader. Phone rows are grouped into one object per contact and
 * stored through RealmPhoneContactHelper, and the contacts it hands back are uploaded on a worker
 * thread. Results reach the child pages on the UI thread, either reloading their lists or stopping
 * their pull-to-refresh spinners. Event-bus messages refresh the lists, the public tab header or
 * the connection banner.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.events.ContactsChangedEvent;
import ua.my.im.android.myua.events.NetworkConnectedEvent;
import ua.my.im.android.myua.events.NoNetworkEvent;
import ua.my.im.android.myua.events.UpdateUserEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PermissionHelper;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.UploadContacts;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.phone.contacts.AndroidContact;
import ua.my.im.android.myua.phone.contacts.ContactBaseObject;
import ua.my.im.android.myua.phone.contacts.ContactsQuery;
import ua.my.im.android.myua.realm.RealmPhoneContactHelper;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;
import ua.my.im.android.myua.screens.listeners.PhoneContactsCallback;
import ua.my.im.android.myua.screens.listeners.SwipeRefreshListener;

/**
 * Acts as its own loader callbacks; only loader id 1 is used, and it reads the phone book.
 */
public class ContactsTabFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private ViewPager viewPager;
    private TabLayout tabs;
    private ContactTabsAdapter adapter;
    /**
     * Either CONTACT or CHAT, read from the arguments in onCreate. It picks the page class in
     * setupViewPager and the cast used wherever a page is called into.
     */
    private int contactOrChat;
    private Handler handler;
    public static final int CONTACT = 0;
    public static final int CHAT = 1;
    private final int REQUEST_CODE_ASK_PERMISSIONS_CONTACTS = 100;

    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * The list type goes into the arguments bundle rather than a field, so it survives the system
     * recreating the fragment; onCreate reads it back.
     */
    public static ContactsTabFragment newInstance(int contactOrChat) {
        Bundle bundle = new Bundle();
        bundle.putInt(Intents.EXTRA_LIST_TYPE, contactOrChat);
        ContactsTabFragment fragment = new ContactsTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Bundle.getInt returns 0, which is CONTACT, when the key is absent.
        contactOrChat = getArguments().getInt(Intents.EXTRA_LIST_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacs_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are only looked up here; onActivityCreated wires them once the host activity
        // exists.
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a connection the user sees the banner up front, but setup still goes on.
        // NetworkConnectedEvent later hides the banner and retries the server fetch.
        if (!Utils.haveInternet(getContext())) {
            if (getActivity() == null) {
                return;
            }
            ((BaseActivity)getActivity()).showInfoBox(R.string.informer_app_no_connection);
        }
        // The adapter must be on the pager before setupWithViewPager, which builds one tab per
        // page from it. The custom views are applied afterwards because that call replaces the
        // tabs.
        setupViewPager(viewPager);
        tabs.setupWithViewPager(viewPager);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // Each tab gets the avatar-and-name header from getTabView. Position 0 starts with white
        // text to match the tab selected at first, while position 1 keeps the layout's colour
        // until the selection changes.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assert tab != null;
            tab.setCustomView(adapter.getTabView(i));
        }
        // Selection both turns the page and recolours the custom header: white for the selected
        // tab, R.color.white_50 for the one being left.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager is moved here directly, so tapping a tab turns the page without
                // relying on any listener installed by setupWithViewPager.
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getCustomView() != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.text_area);
                    tv.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.text_area);
                    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_50));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Contacts are read from the phone only through loader 1, started once the permission is
        // granted. The dialog's OK button asks for the permission again, while Cancel leaves the
        // phone book unread.
        PermissionHelper.checkContacts(new PermissionHelper.GrantPermissionCallback() {
            @Override
            public void granted() {
                // initLoader calls onCreateLoader for id 1 the first time; if a loader with that
                // id already exists, it is reused rather than restarted.
                getLoaderManager().initLoader(1, null, ContactsTabFragment.this);
            }

            @Override
            public void denied() {
                // A denial first stops any progress indicator, then explains why the permission is
                // needed.
                hideProgressDialog();
                // The callback keeps a reference to itself so the OK button can run the same check
                // again, and a second refusal lands back in this method.
                final PermissionHelper.GrantPermissionCallback callback = this;
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.informer_title_contacts_perm_need)
                        .setMessage(R.string.informer_message_contacts_perm_need)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionHelper.checkContacts(callback);
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, null)
                        .create().show();
            }
        });
        // The server fetch is started whatever the permission outcome, independently of the
        // phone-book load.
        getContacts();
    }

    /**
     * Builds two pages in a fixed order: index 0 for the main profile and index 1 for the public
     * one. updateTabFragments, showSwipeToRefreshFragment and the UpdateUserEvent handler all rely
     * on these indices. The first page gets 1 from newInstance and the second gets 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the pages to this fragment, so they are saved and
        // restored together with it.
        adapter = new ContactTabsAdapter(getChildFragmentManager(), getActivity());
        if (contactOrChat == CONTACT) {
            ContactsFragment mainContacts = ContactsFragment.newInstance(1);
            // Every page reports pull-to-refresh to the same swipeListener.
            mainContacts.addListener(swipeListener);
            adapter.addFragment(mainContacts, PreferenceHelper.getIdUser().name);
            ContactsFragment publicContacts = ContactsFragment.newInstance(2);
            publicContacts.addListener(swipeListener);
            // The public tab title falls back to the generic public-profile string when the stored
            // public name is empty.
            adapter.addFragment(publicContacts, !TextUtils.isEmpty(PreferenceHelper.getPublicUser().name) ? PreferenceHelper.getPublicUser().name : getResources().getString(R.string.profile_public_profile));
        } else {
            CreateChatFragment mainContacts = CreateChatFragment.newInstance(1);
            mainContacts.addListener(swipeListener);
            adapter.addFragment(mainContacts, PreferenceHelper.getIdUser().name);
            CreateChatFragment publicContacts = CreateChatFragment.newInstance(2);
            publicContacts.addListener(swipeListener);
            adapter.addFragment(publicContacts, !TextUtils.isEmpty(PreferenceHelper.getPublicUser().name) ? PreferenceHelper.getPublicUser().name : getResources().getString(R.string.profile_public_profile));
        }
        viewPager.setAdapter(adapter);
    }

    private void getContacts() {
        if (getActivity() != null) {
            // Both callbacks switch to the UI thread before touching pages and do nothing once the
            // fragment has lost its activity. On success both pages reload their lists; on error
            // only their spinners stop.
            ContactsCaller.getContacts(getActivity().getApplicationContext(), 1, 0, new BaseCallerCallback() {
                @Override
                public void error(ErrorResp errorResp) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideSwipeToRefreshFragment();
                            }
                        });
                    }
                }

                @Override
                public void success() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTabFragments();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Casts follow contactOrChat because setupViewPager created ContactsFragment pages for CONTACT
     * and CreateChatFragment pages otherwise. getItem returns the held instances, so the calls
     * reach the pages on screen.
     */
    private void updateTabFragments() {
        if (contactOrChat == CONTACT) {
            ((ContactsFragment)adapter.getItem(0)).getObjectsUpdateAdapter();
            ((ContactsFragment)adapter.getItem(1)).getObjectsUpdateAdapter();
        } else {
            ((CreateChatFragment)adapter.getItem(0)).getObjectsUpdateAdapter();
            ((CreateChatFragment)adapter.getItem(1)).getObjectsUpdateAdapter();
        }
    }

    /**
     * Index 1 is touched only when getCount shows a second page.
     */
    private void hideSwipeToRefreshFragment() {
        if (contactOrChat == CONTACT) {
            ((ContactsFragment)adapter.getItem(0)).hideSwipeToRefresh();
            if (adapter.getCount() > 1) {
                ((ContactsFragment)adapter.getItem(1)).hideSwipeToRefresh();
            }
        } else {
            ((CreateChatFragment)adapter.getItem(0)).hideSwipeToRefresh();
            if (adapter.getCount() > 1) {
                ((CreateChatFragment)adapter.getItem(1)).hideSwipeToRefresh();
            }
        }
    }

    /**
     * Goes through the OnPullRefresh type rather than a concrete page class, so one path serves
     * both list types.
     */
    private void showSwipeToRefreshFragment() {
            ((OnPullRefresh)adapter.getItem(0)).showSwipeToRefresh();
            ((OnPullRefresh)adapter.getItem(1)).showSwipeToRefresh();
    }

    /**
     * Shared by every page. A pull on either page shows the spinner on both and starts loader 1.
     * The spinners go away at the end of the upload, or when the load finds no rows.
     */
    private SwipeRefreshListener swipeListener = new SwipeRefreshListener() {
        @Override
        public void actionSwipeToRefresh() {
            showSwipeToRefreshFragment();
            getLoaderManager().initLoader(1, null, ContactsTabFragment.this);
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Any id other than 1 yields null.
        CursorLoader loader = null;
        if (id == 1) {
            Uri contentUri = ContactsQuery.CONTENT_URI;
            // Keeps only rows with a non-empty display name in a visible group, of four data kinds
            // (phone, email and two app-specific item types), ordered by sort_key and then by lookup
            // key, so that all rows of one contact stay next to each other even when another contact
            // has the same name. The grouping in onLoadFinished relies on that.
            loader = new CursorLoader(getActivity(), contentUri, ContactsQuery.PROJECTION,
                    "display_name<>'' AND in_visible_group=1 AND (mimetype='vnd.android.cursor.item/phone_v2' OR mimetype='vnd.android.cursor.item/email_v2' OR mimetype='vnd.android.cursor.item/com.skype.android.chat.action' OR mimetype='vnd.android.cursor.item/vnd.com.vkontakte.android.profile')",
                    null, "sort_key, lookup");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A different loader id or an empty cursor skips storage and upload and just stops the
        // spinners.
        if (loader.getId() == 1 && data.getCount() > 0) {
            ArrayList<AndroidContact> contactsList = new ArrayList<>();
            // The first row seeds the current contact; each later row is either merged into it or
            // closes it and opens the next. Example: rows with lookup keys A, A, B give two
            // contacts, A built from two rows and B from one.
            data.moveToFirst();
            ContactBaseObject cbo = new ContactBaseObject(data);
            AndroidContact ac = new AndroidContact(cbo.lookUpKey, cbo.displayName);
            ac.updateFields(cbo);
            while (data.moveToNext()) {
                ContactBaseObject cbo1 = new ContactBaseObject(data);
                // consecutive rows with the same lookup key belong to one contact
                if (ac.lookupKey.equals(cbo1.lookUpKey)) {
                    ac.updateFields(cbo1);
                } else {
                    // A new lookup key means the previous contact is complete, so it is added
                    // before the next one is opened.
                    contactsList.add(ac);
                    ac = new AndroidContact(cbo1.lookUpKey, cbo1.displayName);
                    ac.updateFields(cbo1);
                }
            }
            // The contact still open when the cursor runs out was not added inside the loop, so it
            // is added here.
            contactsList.add(ac);
            // The upload goes on off the main thread, where the fragment may already be detached,
            // so it works with the application rather than the activity.
            final MyUaApplication application = (MyUaApplication) getActivity().getApplication();
            // addContacts stores the grouped list and calls back afterwards. The upload reads its
            // contacts back through RealmPhoneContactHelper, so it is started from that callback
            // rather than beside it.
            RealmPhoneContactHelper.addContacts(application, contactsList, new ObjectsUpdatedCallback() {
                @Override
                public void objectsUpdated(boolean updated) {
                    // The updated flag is not consulted, so an upload attempt follows every load
                    // that had rows.
                    sendContactsToWS(application);
                }
            });
        } else {
            hideSwipeToRefreshFragment();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void sendContactsToWS(final MyUaApplication application) {

        // Receives a list of ContactEntity from RealmPhoneContactHelper and does the rest on a new
        // thread. The whole list goes out in one UploadContacts body, together with the
        // application's ref.
        RealmPhoneContactHelper.getContactsToSendToWS(application, new PhoneContactsCallback() {
            @Override
            public void localContacts(final ArrayList<ContactEntity> contacts) {
                Thread sendThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list leaves nothing to send, so only the spinners are stopped.
                        if (contacts.size() > 0) {
                            UploadContacts uploadContacts = new UploadContacts();
                            uploadContacts.ref = application.getRef();
                            uploadContacts.contacts = contacts;

                            // RosterObjectHydrator turns the body into bytes, and the request is
                            // started from the worker thread.
                            MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(uploadContacts),
                                    new AsyncHttpClient.StringCallback() {
                                        @Override
                                        public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                                            // Only a non-null response whose code equals
                                            // ApiConstants.SUCCESS marks the stored contacts as
                                            // sent and records the first upload in preferences.
                                            // Any other outcome leaves stored state untouched.
                                            if (source != null && source.code() == ApiConstants.SUCCESS) {
                                                RealmPhoneContactHelper.markAllAsSent(application);
                                                PreferenceHelper.setContactsSentFirstTime();
                                            }
                                            // The spinners stop whatever the outcome, again on the
                                            // UI thread and only while an activity is attached.
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        hideSwipeToRefreshFragment();
                                                    }
                                                });
                                            }
                                        }
                                    });
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideSwipeToRefreshFragment();
                                    }
                                });
                            }
                        }
                    }
                });
                sendThread.start();
            }
        });
    }

    /**
     * Refreshes only the public-profile tab: its header is redrawn from the stored public user and
     * its list is reloaded. The main profile tab is not touched here.
     */
    public void onEventMainThread(UpdateUserEvent event) {

        adapter.updateTab(1);
        if (contactOrChat == CONTACT) {
            ((ContactsFragment)adapter.getItem(1)).getObjectsUpdateAdapter();
        } else {
            ((CreateChatFragment)adapter.getItem(1)).getObjectsUpdateAdapter();
        }
    }

    /**
     * A change to stored contacts reloads the lists on both pages.
     */
    public void onEventMainThread(ContactsChangedEvent event) {
        updateTabFragments();
    }

    boolean isClosed;

    @Override
    public void onPause() {
        super.onPause();
        isClosed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isClosed = false;
    }

    /**
     * Only the banner changes; pages and loaders are left as they are.
     */
    public void onEventMainThread(NoNetworkEvent event) {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).showInfoBox(R.string.informer_app_no_connection);
        }
    }

    /**
     * On reconnect the banner is hidden and the server contacts are fetched again; the phone book
     * is not reloaded.
     */
    public void onEventMainThread(NetworkConnectedEvent event) {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).hideInfoBox();
            getContacts();
        }
    }

    /**
     * Holds the pages and their titles in two parallel lists filled by addFragment, so index i in
     * one matches index i in the other. It also builds the custom tab headers and keeps the second
     * one so updateTab can redraw it in place.
     */
    static class ContactTabsAdapter extends FragmentStatePagerAdapter {
        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * The activity passed in by setupViewPager, used for inflating headers and reading
         * resources.
         */
        private Context context;

        public ContactTabsAdapter(FragmentManager manager, Context context) {
            super(manager);
            this.context = context;
        }

        /**
         * Returns the held instance rather than creating a new one. This lets the fragment cast
         * these items and call into the same objects the pager shows.
         */
        @Override
        public BaseFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * When the screen is made again, the pager shows the pages it restored instead of the ones
         * added here, so those take their place in the held list.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must run before the adapter is set on the pager: getCount reads the list size directly,
         * and nothing here calls notifyDataSetChanged.
         */
        public void addFragment(BaseFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Inflates a fresh header on each call, with no parent. At position 0 the avatar is always
         * shown, loaded from the thumbnail when there is one. A text drawable built from name and
         * id serves as the placeholder, or as the whole avatar when there is no thumbnail.
         * Position 1 hides the avatar and uses the generic title when no public user id is stored.
         * Higher positions get the bare layout.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.tab_contact_layout, null);
            TextView tv = (TextView) v.findViewById(R.id.text_area);
            ImageView iv = (ImageView) v.findViewById(R.id.tab_avatar);
            if (position == 0) {
                mainProfileView = v;
                iv.setVisibility(View.VISIBLE);
                final UserEntity mainUser = PreferenceHelper.getIdUser();
                tv.setText(mainUser.name);
                if (!TextUtils.isEmpty(mainUser.thumbnail)) {
                    Utils.loadAvatarImage(iv, mainUser.thumbnail,
                            context.getResources().getDimensionPixelSize(R.dimen.tab_avatar_size),
                            Utils.getTextDrawable(mainUser.name, mainUser.id), 0);
                } else {
                    iv.setImageDrawable(Utils.getTextDrawable(mainUser.name, mainUser.id));
                }
                tv.setTextColor(context.getResources().getColor(R.color.white));
            } else if (position == 1) {
                // Kept so that updateTab can change this header later without rebuilding the tab.
                publicProfileView = v;
                final UserEntity publicUser = PreferenceHelper.getPublicUser();
                // An empty public id means no public profile is stored, so the header shows only
                // the generic title.
                if (TextUtils.isEmpty(publicUser.id)) {
                    iv.setVisibility(View.GONE);
                    tv.setText(context.getResources().getString(R.string.profile_public_profile));
                } else {
                    iv.setVisibility(View.VISIBLE);
                    tv.setText(publicUser.name);
                    if (!TextUtils.isEmpty(publicUser.thumbnail)) {
                        Utils.loadAvatarImage(iv, publicUser.thumbnail,
                                context.getResources().getDimensionPixelSize(R.dimen.tab_avatar_size),
                                Utils.getTextDrawable(publicUser.name, publicUser.id), 0);
                    } else {
                        iv.setImageDrawable(Utils.getTextDrawable(publicUser.name, publicUser.id));
                    }
                }
            }
            return v;
        }

        private View mainProfileView;
        private View publicProfileView;

        /**
         * Repeats the position-1 branch of getTabView on the stored view, so the header changes in
         * place. Any non-zero position redraws the public header. It needs getTabView(1) to have
         * run first, which onActivityCreated does for each tab.
         */
        public void updateTab(int position) {
            if (position == 0) {
                return;
            }
            View v = publicProfileView;

            TextView tv = (TextView) v.findViewById(R.id.text_area);
            ImageView iv = (ImageView) v.findViewById(R.id.tab_avatar);
            final UserEntity publicUser = PreferenceHelper.getPublicUser();
            if (TextUtils.isEmpty(publicUser.id)) {
                iv.setVisibility(View.GONE);
                tv.setText(context.getResources().getString(R.string.profile_public_profile));
            } else {
                iv.setVisibility(View.VISIBLE);
                tv.setText(publicUser.name);
                if (!TextUtils.isEmpty(publicUser.thumbnail)) {
                    Utils.loadAvatarImage(iv, publicUser.thumbnail,
                            context.getResources().getDimensionPixelSize(R.dimen.tab_avatar_size),
                            Utils.getTextDrawable(publicUser.name, publicUser.id), 0);
                } else {
                    iv.setImageDrawable(Utils.getTextDrawable(publicUser.name, publicUser.id));
                }
            }
        }
    }

}
