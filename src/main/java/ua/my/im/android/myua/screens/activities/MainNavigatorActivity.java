/*
 * Runs the main screen. A navigation drawer has five rows (chats, venues, contacts, settings,
 * info), and each row swaps its fragment into one container. The current tab is kept in the
 * fragment field, so tapping the tab already shown does nothing. The drawer header shows the
 * stored user's name and avatar; it is refreshed after an ID request to the server and whenever
 * UpdateUserEvent arrives. Once the web socket reports authentication, contacts and then chat
 * updates are reloaded, and the chats tab is refreshed if it is showing. Other events open profile
 * creation or close the screen.
 */
package ua.my.im.android.myua.screens.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.api.callers.ChatUpdatesCaller;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.events.ExitAppEvent;
import ua.my.im.android.myua.events.MainProfileCreatedEvent;
import ua.my.im.android.myua.events.UpdateUserEvent;
import ua.my.im.android.myua.events.UserAuthenticatedOnWSEvent;
import ua.my.im.android.myua.helpers.ImageHelper;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.User;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.objects.roster.UserResp;
import ua.my.im.android.myua.screens.fragments.ChatsTabFragment;
import ua.my.im.android.myua.screens.fragments.ContactsTabFragment;
import ua.my.im.android.myua.screens.fragments.InfoFragment;
import ua.my.im.android.myua.screens.fragments.SettingsFragment;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.venues.VenueTabsFragment;

public class MainNavigatorActivity extends BaseActivity {

    private ImageView avatarImageView;
    private LinearLayout navigationView;
    private TextView usernameTextView;
    private FrameLayout blurBackground;

    /**
     * Resource id of the theme's selectableItemBackground, read in onCreate. setAllItemsBackground
     * puts it back on every drawer row to clear the highlight.
     */
    private int backgroundResource;

    private DrawerLayout drawerLayout;

    /**
     * Links the drawer to the toolbar's navigation icon. onPostCreate and onConfigurationChanged
     * keep its indicator in step with the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private Handler handler;

    /**
     * Current tab, used to skip reselecting it. Set in onCreate: a new Chats tab on a fresh start,
     * the restored one after recreation.
     */
    private BaseFragment fragment;

    /**
     * Drawer rows and their selection markers, looked up in initializeMenuItems. The current tab's
     * row gets the aqua_haze background and its marker is made visible; every other row keeps the
     * default background with its marker hidden.
     */
    View chatItem;
    View chatSelector;
    View venueItem;
    View venueSelector;
    View contactItem;
    View contactSelector;
    View settingsItem;
    View settingsSelector;
    View infoItem;
    View infoSelector;

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigator);
        setupToolbar();
        // On a fresh start the Chats tab is added with the launching intent's extras as its
        // arguments. After recreation the fragment manager has already restored the previous tab,
        // so it is looked up instead of being added again.
        if (savedInstanceState == null) {
            fragment = new ChatsTabFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        } else {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // Order matters here: setupDrawer uses the toolbar set up by setupToolbar, and the rows
        // must be found before listeners and backgrounds are applied to them.
        setupDrawer();
        buildActionBar();
        initializeMenuItems();
        setMenuItemListeners();
        // Reads selectableItemBackground from the current theme. getResourceId falls back to 0
        // when the attribute is missing, and the TypedArray is recycled as soon as it has been
        // read.
        int[] attrs = {R.attr.selectableItemBackground};
        TypedArray typedArray = obtainStyledAttributes(attrs);
        backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        setAllItemsBackground();
        handler = new Handler();
        // With a stored user id, the ID request runs without a dialog, and a user with no name is
        // sent to profile creation right away. Without an id, a progress dialog covers the screen,
        // and the request's callback opens profile creation if the returned user has no name.
        final UserEntity idUser = PreferenceHelper.getIdUser();
        if (!TextUtils.isEmpty(idUser.id)) {
            updateUser(false);
            if (TextUtils.isEmpty(idUser.name)) {
                startActivity(Intents.getProfileActivity(this, Intents.MAIN_PROFILE_CREATE));
            }
        } else {
            showProgressDialog();
            updateUser(true);
        }

        navigationView = (LinearLayout) findViewById(R.id.navigation_view);
        usernameTextView = (TextView) findViewById(R.id.username);
        avatarImageView = (ImageView) findViewById(R.id.avatar);
        blurBackground = (FrameLayout) findViewById(R.id.header);
        // The shown tab (Chats on a fresh start, the restored one after recreation) gets the title
        // and the highlight that setAllItemsBackground just cleared from every item.
        int title = R.string.common_chats;
        View item = chatItem;
        View selector = chatSelector;
        if (fragment instanceof VenueTabsFragment) {
            title = R.string.venue_venues;
            item = venueItem;
            selector = venueSelector;
        } else if (fragment instanceof ContactsTabFragment) {
            title = R.string.contact_contacts;
            item = contactItem;
            selector = contactSelector;
        } else if (fragment instanceof SettingsFragment) {
            title = R.string.common_settings;
            item = settingsItem;
            selector = settingsSelector;
        } else if (fragment instanceof InfoFragment) {
            title = R.string.common_info_about_app;
            item = infoItem;
            selector = infoSelector;
        }
        setTitle(title);
        item.setBackgroundColor(ContextCompat.getColor(this, R.color.aqua_haze));
        selector.setVisibility(View.VISIBLE);

        // Draws whatever user was stored earlier. The ID request redraws the header when it
        // completes.
        updateUserHeader();
    }

    private void initializeMenuItems(){
        chatItem = findViewById(R.id.chat_item);
        chatSelector = findViewById(R.id.chat_selector);
        venueItem = findViewById(R.id.venue_item);
        venueSelector = findViewById(R.id.venue_selector);
        contactItem = findViewById(R.id.contacts_item);
        contactSelector = findViewById(R.id.contacts_selector);
        settingsItem = findViewById(R.id.settings_item);
        settingsSelector = findViewById(R.id.settings_selector);
        infoItem = findViewById(R.id.info_item);
        infoSelector = findViewById(R.id.info_selector);
    }

    /**
     * Sends an empty User, converted to bytes by RosterObjectHydrator, as an ID request with the
     * stored token. On an HTTP success code with a body, it stores the returned user (and the
     * public user when present). Then, on the UI thread, it hides the dialog and redraws the
     * header, and it opens profile creation only when showProfileUpdate is true and the name is
     * empty. Any other outcome just hides the dialog.
     */
    private void updateUser(final boolean showProfileUpdate) {
        final User user = new User();
        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(user),
                new AsyncHttpClient.RequestCallbackBase<UserResp>() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, final UserResp result) {
                        if (source != null && source.code() == ApiConstants.SUCCESS && result != null) {
                            PreferenceHelper.setIdUser(result.user);
                            if (result.publicUser != null) {
                                PreferenceHelper.setPublicUser(result.publicUser);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    updateUserHeader();
                                    if (TextUtils.isEmpty(result.user.name) && showProfileUpdate) {
                                        startActivity(Intents.getProfileActivity(MainNavigatorActivity.this,
                                                Intents.MAIN_PROFILE_CREATE));
                                    }
                                }
                            });
                        } else {
                            hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * Clears the highlight from all five rows. Each row gets the theme's selectable background
     * back and its marker is hidden. INVISIBLE rather than GONE keeps the marker's space in the
     * layout, so rows do not shift when the selection changes.
     */
    private void setAllItemsBackground() {
        chatItem.setBackgroundResource(backgroundResource);
        chatSelector.setVisibility(View.INVISIBLE);
        venueItem.setBackgroundResource(backgroundResource);
        venueSelector.setVisibility(View.INVISIBLE);
        contactItem.setBackgroundResource(backgroundResource);
        contactSelector.setVisibility(View.INVISIBLE);
        settingsItem.setBackgroundResource(backgroundResource);
        settingsSelector.setVisibility(View.INVISIBLE);
        infoItem.setBackgroundResource(backgroundResource);
        infoSelector.setVisibility(View.INVISIBLE);
    }

    /**
     * Every row follows the same steps: close the drawer, then, only if the current tab is of
     * another class, replace the container with a new tab, set the title, clear all highlights and
     * highlight this row. The replacements are not added to the back stack, so the fragment
     * manager holds no earlier tab to pop.
     */
    private void setMenuItemListeners() {

        chatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                if (!(fragment instanceof ChatsTabFragment)) {
                    fragment = new ChatsTabFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment).commit();
                    // The fragment field is reassigned before the commit, so a quick second tap on
                    // the same row already sees the new tab and does nothing.
                    getSupportActionBar().setTitle(R.string.common_chats);
                    setAllItemsBackground();
                    chatItem.setBackgroundColor(ContextCompat.getColor(MainNavigatorActivity.this,
                            R.color.aqua_haze));
                    chatSelector.setVisibility(View.VISIBLE);
                }
            }
        });

        venueItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                if (!(fragment instanceof VenueTabsFragment)) {
                    fragment = new VenueTabsFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment).commit();
                    getSupportActionBar().setTitle(R.string.venue_venues);
                    setAllItemsBackground();
                    venueItem.setBackgroundColor(ContextCompat.getColor(MainNavigatorActivity.this,
                            R.color.aqua_haze));
                    venueSelector.setVisibility(View.VISIBLE);
                }
            }
        });

        contactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                if (!(fragment instanceof ContactsTabFragment)) {
                    // Unlike the other tabs, Contacts is built through newInstance with 0 as its
                    // argument.
                    fragment = ContactsTabFragment.newInstance(0);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment).commit();
                    getSupportActionBar().setTitle(R.string.contact_contacts);
                    setAllItemsBackground();
                    contactItem.setBackgroundColor(ContextCompat.getColor(MainNavigatorActivity.this,
                            R.color.aqua_haze));
                    contactSelector.setVisibility(View.VISIBLE);
                }
            }
        });

        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                if (!(fragment instanceof SettingsFragment)) {
                    fragment = new SettingsFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment).commit();
                    getSupportActionBar().setTitle(R.string.common_settings);
                    setAllItemsBackground();
                    settingsItem.setBackgroundColor(ContextCompat.getColor(MainNavigatorActivity.this,
                            R.color.aqua_haze));
                    settingsSelector.setVisibility(View.VISIBLE);
                }
            }
        });

        infoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                if (!(fragment instanceof InfoFragment)) {
                    fragment = new InfoFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment).commit();
                    getSupportActionBar().setTitle(R.string.common_info_about_app);
                    setAllItemsBackground();
                    infoItem.setBackgroundColor(ContextCompat.getColor(MainNavigatorActivity.this,
                            R.color.aqua_haze));
                    infoSelector.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads the stored user on every call, so it reflects whatever updateUser or another screen
     * last saved. The name is set only when it is non-empty; otherwise the view keeps its previous
     * text.
     */
    private void updateUserHeader() {

        final UserEntity user = PreferenceHelper.getIdUser();
        if (!TextUtils.isEmpty(user.name)) {
            usernameTextView.setText(user.name);
        }

        // With a photo, the avatar loads at menu_avatar_size with a text drawable as its
        // placeholder (an empty id is used when there is none). The blurred header image is loaded
        // 1500 ms later through a delayed post on the header view.
        if (!TextUtils.isEmpty(user.photo)){
            Utils.loadAvatarImage(avatarImageView, user.photo,
                    getResources().getDimensionPixelSize(R.dimen.menu_avatar_size),
                    Utils.getTextDrawable(user.name, user.id != null ? user.id : ""), 0);
            blurBackground.postDelayed(new Runnable() {
                @Override
                public void run() {

                    ImageHelper.loadBitmapToAvatarBlock(blurBackground, user.photo);
                }
            }, 1500);
        } else if (user.id != null){
            ColorGenerator.MATERIAL.getRandomColor();
            avatarImageView.setImageDrawable(Utils.getTextDrawable(user.name, user.id));
            blurBackground.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.avatar_background));
        }
    }

    /**
     * Unlocks the drawer and ties it to the toolbar through an ActionBarDrawerToggle whose two
     * description string ids are 0. While the drawer slides, the soft keyboard of the focused view
     * is hidden so it does not stay over the drawer. The toggle is registered as the drawer
     * listener so that its slide and close callbacks run.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                getToolbar(),
                0,
                0) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Both checks are needed, since there may be no focused view, or the view may have
                // no window token yet.
                if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after the restored state has been applied makes the toolbar icon match whether
        // the drawer is open or closed.
        super.onPostCreate(savedInstanceState);
        syncDrawerToggle();
    }

    private void syncDrawerToggle() {
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the new configuration lets the toggle update its indicator after rotation or
        // similar changes.
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * These handlers use EventBus's onEventMainThread naming, so they run on the main thread.
     * UpdateUserEvent redraws the header from the stored user.
     */
    public void onEventMainThread(UpdateUserEvent event) {
        updateUserHeader();
    }

    /**
     * Once the main profile has been created, the public profile editor opens next.
     */
    public void onEventMainThread(MainProfileCreatedEvent event) {
        startActivity(Intents.getProfileActivity(this, Intents.PUBLIC_PROFILE_CREATE));
    }

    public void onEventMainThread(ExitAppEvent event) {
        finish();
    }

    public void onEventMainThread(UserAuthenticatedOnWSEvent userAuthenticatedOnWSEvent) {
        updateChatLists();
    }

    /**
     * Starts the refresh chain on the UI thread: contacts come first, then chat updates.
     */
    private void updateChatLists() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update contacts
                getContacts();
            }
        });
    }

    private void getContacts() {

        // Asks for contacts changed since the stored contacts timestamp, passing 1 as the third
        // argument. Both callbacks go on to getChatUpdates, so a contacts error does not stop the
        // chat refresh.
        ContactsCaller.getContacts(getApplicationContext(), PreferenceHelper.getContactsTimestamp(), 1,
                new BaseCallerCallback() {
                    @Override
                    public void error(ErrorResp errorResp) {
                        // update chats
                        getChatUpdates();
                    }

                    @Override
                    public void success() {
                        // update chats
                        getChatUpdates();
                    }
                });
    }

    private void getChatUpdates() {
        // Requests all chat updates with 1L as the argument. Errors are ignored. On success, only
        // a ChatsTabFragment that is currently the shown tab is told to reload; other tabs are
        // left untouched.
        ChatUpdatesCaller.getAllChatUpdates((MyUaApplication) getApplication(),
                1L, new BaseCallerCallback() {
                    @Override
                    public void error(ErrorResp errorResp) {

                    }

                    @Override
                    public void success() {
                        if (fragment instanceof ChatsTabFragment) {
                            ((ChatsTabFragment) fragment).updateChatsFragment();
                        }
                    }
                });
    }

}
