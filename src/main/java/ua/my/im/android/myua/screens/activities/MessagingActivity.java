/*
 * Hosts one conversation. onCreate puts a VenueMessagingFragment or a MessagingFragment in
 * R.id.container, chosen by the room type extra. The settings item hides that fragment and adds a
 * room, venue or chat settings fragment on the back stack. While coarse location is granted, the
 * activity keeps a location client connected, which getLastLocation reads, and Back first lets the
 * chat fragment close its sticker frame.
 */
package ua.my.im.android.myua.screens.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.screens.fragments.BaseMessagingFragment;
import ua.my.im.android.myua.screens.fragments.ChatSettingsFragment;
import ua.my.im.android.myua.screens.fragments.MessagingFragment;
import ua.my.im.android.myua.screens.fragments.RoomSettingsFragment;
import ua.my.im.android.myua.screens.venues.VenueMessagingFragment;
import ua.my.im.android.myua.screens.venues.VenueSettingsFragment;

/**
 * Hosts the chat of one room (extras of Intents.getMessagingRoomActivity); its settings open in
 * settings_container over the chat, and Back returns to the chat.
 */
public class MessagingActivity extends BaseActivity {

    /**
     * The chat fragment in R.id.container. On recreation it is looked up again from the fragment
     * manager, so showSettings can hide it and onBackPressed can query it.
     */
    private BaseMessagingFragment fragment;
    /**
     * Created lazily by buildGoogleApiClient, it stays null while location permission is missing
     * and is disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    // The system-messages room has no settings.
    private boolean settingsVisible;

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);
        setupToolbar();
        buildActionBar();
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // MESSAGE_FEED_TYPE_VENUE picks VenueMessagingFragment. Any other value, including 0
            // when the extra is missing, picks MessagingFragment.
            fragment = getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_VENUE
                    ? VenueMessagingFragment.getInstance(extras)
                    : MessagingFragment.getInstance(extras);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        } else {
            fragment = (BaseMessagingFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // Recomputed from the room id on every creation. hideSettingsMenuItem and showSettingsItem
        // can change it later, but a recreation resets it to this value.
        settingsVisible = !ApiConstants.SYSTEM_USER_ID.equals(getIntent().getStringExtra(Intents.EXTRA_ROOM_ID));
        buildGoogleApiClient();
    }

    private int getRoomType() {
        return getIntent().getIntExtra(Intents.EXTRA_ROOM_TYPE, 0);
    }

    public void updateUserName(String name) {
        getSupportActionBar().setTitle(name);
    }

    /**
     * true: main-profile look, false: public-profile look.
     */
    public void updateUserProfile(boolean main) {
        getToolbar().setBackgroundColor(ContextCompat.getColor(this,
                main ? R.color.toolbar_main : R.color.toolbar_public));
    }

    /**
     * Connects the location client once the location permission is granted; called again on
     * every reconnect.
     */
    public void buildGoogleApiClient() {
        // Without the permission the method returns before creating anything, so getLastLocation
        // keeps returning null until a later call finds the permission granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // A connected client is left alone, so repeated calls do not reconnect it. connect is
        // asynchronous, so isConnected may still be false right after this call.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /**
     * Null while no client is connected or no fix is known.
     */
    public Location getLastLocation() {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    public void hideSettingsMenuItem() {
        settingsVisible = false;
        supportInvalidateOptionsMenu();
    }

    public void showSettingsItem() {
        settingsVisible = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messaging, menu);
        menu.findItem(R.id.action_settings).setVisible(settingsVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_settings:
                showSettings();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSettings() {
        // If settings are already showing, nothing is added, so repeated taps never stack a second
        // settings fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.settings_container) != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        Fragment settings;
        // MESSAGE_FEED_TYPE_ROOM gives RoomSettingsFragment and MESSAGE_FEED_TYPE_VENUE gives
        // VenueSettingsFragment. Any other type, including 0 from a missing extra, gives
        // ChatSettingsFragment; all three receive the same intent extras.
        switch (getRoomType()) {
            case EnumConstants.MESSAGE_FEED_TYPE_ROOM:
                settings = RoomSettingsFragment.getInstance(extras);
                break;
            case EnumConstants.MESSAGE_FEED_TYPE_VENUE:
                settings = VenueSettingsFragment.getInstance(extras);
                break;
            default:
                settings = ChatSettingsFragment.getInstance(extras);
                break;
        }
        // Hiding the chat rather than removing it keeps its state. addToBackStack lets Back
        // reverse the whole transaction, showing the chat again and dropping the settings.
        getSupportFragmentManager().beginTransaction()
                .hide(fragment)
                .add(R.id.settings_container, settings)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Only while no settings are stacked is the chat fragment asked first. If
        // needToCloseStickerFrame returns true, the press is consumed and the activity stays open.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && fragment != null && fragment.needToCloseStickerFrame()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }
}
