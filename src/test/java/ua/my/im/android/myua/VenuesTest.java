/*
 * Drives the venues feature for a user whose phone reports a fixed location: the nearby list and
 * its order, the map with its markers and card, starring from the chat menu and from the details,
 * a venue chat shared with a Peer, the need for a public profile, and the list without location
 * permission. Most tests build their user with userAt, open venues from the drawer, then reach
 * rows, markers and chats through the helpers at the end. Asynchronous results are polled with
 * waitUntil. The coordinates and names asserted here must match the venues the server returns.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.my.im.android.myua.objects.roster.JoinVenue;
import ua.my.im.android.myua.objects.roster.JoinVenueResp;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.VenueUpdate;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.activities.ProfileActivity;
import ua.my.im.android.myua.screens.venues.VenueMessagingFragment;

/** Venues nearby as a list and on a map, starring, the venue chat and its details. */
public class VenuesTest extends AppHarness {

    /** Between Page Forty-Two and Linden Coffee House; Northwind Fitness is some 260 m away. */
    private static final LatLng HERE = new LatLng(50.4022, 30.2532);
    /** Some 270 m north of Old Tram Depot, the nearest venue. */
    private static final LatLng NORTH_OF_DEPOT = new LatLng(50.41263, 30.26890);
    /**
     * Same longitude as NORTH_OF_DEPOT: 0.00243° of latitude at about 111 km per degree is the 270
     * m in the comment above.
     */
    private static final LatLng DEPOT = new LatLng(50.41020, 30.26890);
    /**
     * The venue a Peer joins and posts to in the shared-chat test, the same one as PAGE_42.
     */
    private static final String PAGE_42_ID = "v0000000000000000000003";
    private static final LatLng PAGE_42 = new LatLng(50.40250, 30.25350);
    private static final LatLng LINDEN = new LatLng(50.40210, 30.25240);
    private static final LatLng GREEN_YARD = new LatLng(50.40080, 30.25300);

    @Test
    public void venuesNearTheSetLocationAreListedNearestFirstAndShownAsMarkers() throws Exception {
        // A public profile and location permission, both set by the short userAt.
        MainNavigatorActivity main = userAt("513000001", "Iryna", HERE);
        openVenues(main);
        // Nearest first: from HERE, PAGE_42 lies 0.0003° north and 0.0003° east, about 39 m;
        // LINDEN lies 0.0001° south and 0.0008° west, about 58 m; GREEN_YARD lies 0.0014° south,
        // about 156 m.
        assertEquals(Arrays.asList("Page Forty-Two", "Linden Coffee House", "Green Yard Market"),
                names(listed(main)));

        look();
        shadowOf(main).clickMenuItem(R.id.action_to_map);
        // Each marker tap is repeated until the card shows that venue's name, which also checks
        // the marker sits at the venue's coordinates.
        tapMarker(main, PAGE_42, "Page Forty-Two");
        tapMarker(main, LINDEN, "Linden Coffee House");
        // Clicking the card of the last marker opens that venue's chat, whose title is checked.
        tapMarker(main, GREEN_YARD, "Green Yard Market").performClick();
        assertEquals("Green Yard Market", openChat(main).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void starringShowsTheVenueInTheStarredListAndUnstarringRemovesIt() throws Exception {
        MainNavigatorActivity main = userAt("513000002", "Bohdan", HERE);
        openVenues(main);
        // Child 1 is Linden Coffee House, by the order checked in the first test.
        MessagingActivity chat = openVenueChat(main, listed(main).getChildAt(1));
        // The filled star icon means the venue is now starred.
        star(chat, R.drawable.ic_star_white_24dp);
        back(chat, main);

        // The chats screen, whose third tab holds the starred venues.
        click(main, R.id.chat_item);
        RecyclerView starred = starredList(main);
        // The starred list fills in after the tab opens, so it is polled.
        waitUntil(() -> names(starred).equals(Arrays.asList("Linden Coffee House")));
        chat = openVenueChat(main, starred.getChildAt(0));
        // The outlined icon means unstarred; the venue must then leave the starred list.
        star(chat, R.drawable.ic_star_border_white_24dp);
        back(chat, main);
        waitUntil(() -> names(starred).isEmpty());
    }

    @Test
    public void twoUsersInOneVenueChatSeeEachOthersMessagesAndTheMemberCount() throws Exception {
        // Bob gets a public profile and an open socket before the user exists.
        Peer bob = publicPeer("+380513000004", "Bob");
        MainNavigatorActivity main = userAt("513000003", "Alla", HERE);
        openVenues(main);
        MessagingActivity chat = openVenueChat(main, listed(main).getChildAt(0));
        VenueMessagingFragment venueChat = (VenueMessagingFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        // At first the room lists only this user.
        waitUntil(() -> venueChat.getRoomUsers() != null && venueChat.getRoomUsers().size() == 1);

        JoinVenue join = new JoinVenue();
        // Any ref works here; await below picks the reply with the same ref.
        join.ref = 7;
        join.id = PAGE_42_ID;
        bob.send(join);
        // The join reply lists both members, and the open chat must then count two.
        assertEquals(2, bob.await(JoinVenueResp.class, r -> r.ref == 7).users.size());
        waitUntil(() -> venueChat.getRoomUsers().size() == 2);

        // Posted to the venue's id, so it lands in the shared venue chat.
        bob.post(message(3, PAGE_42_ID, 1, "Hi from Bob"));
        waitUntil(() -> messages(chat).contains("Hi from Bob"));

        type(chat, R.id.edit_text_send_message, "Hi Bob");
        click(chat, R.id.button_send);
        bob.await(MessageReceived.class, r -> "Hi Bob".equals(r.message.payload));

        back(chat, main);
        // Leaving the chat drops this user from the venue, so Bob gets an update for it that lists
        // one member.
        bob.await(VenueUpdate.class, u -> PAGE_42_ID.equals(u.id) && u.users.size() == 1);
    }

    @Test
    public void theDetailsShowTheVenuesData() throws Exception {
        MainNavigatorActivity main = userAt("513000005", "Stepan", HERE);
        openVenues(main);
        // Child 2 is Green Yard Market, the farthest of the three.
        MessagingActivity chat = openVenueChat(main, listed(main).getChildAt(2));
        shadowOf(chat).clickMenuItem(R.id.action_settings);
        settle();
        assertEquals("Green Yard Market", textShown(chat, R.id.title_group));
        assertEquals("Market", textShown(chat, R.id.text_view_venue_category));
        assertEquals("1 Rynkova Sq, Kyiv", textShown(chat, R.id.text_view_venue_address));
        assertEquals("Farmers' market on weekends: vegetables, honey and cheese.", textShown(chat, R.id.text_view_venue_description));

        click(chat, R.id.place);
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // GREEN_YARD's 50.40080, 30.25300 appear as 50.4008,30.253, with trailing zeros dropped;
        // the data string is the failure message.
        assertTrue(map.getDataString(), map.getDataString().contains("50.4008,30.253"));
    }

    @Test
    public void aStarGivenInTheDetailsShowsInTheChatAndTheList() throws Exception {
        MainNavigatorActivity main = userAt("513000009", "Marta", HERE);
        openVenues(main);
        // The row is kept so its starred badge can be checked after coming back from the chat.
        View row = listed(main).getChildAt(0);
        MessagingActivity chat = openVenueChat(main, row);
        shadowOf(chat).clickMenuItem(R.id.action_settings);
        settle();
        click(chat, R.id.star_button);
        waitUntil(() -> "Remove from bookmarks".equals(textShown(chat, R.id.star_button)));
        // Back closes the details first and leaves the chat open, so its toolbar can be read.
        chat.onBackPressed();
        settle();
        // A star given in the details also fills the toolbar star.
        assertEquals(R.drawable.ic_star_white_24dp, starIcon(chat));
        // The list row behind the chat shows the starred badge too.
        assertEquals(View.VISIBLE, row.findViewById(R.id.starred).getVisibility());

        star(chat, R.drawable.ic_star_border_white_24dp);
        // Unstarring from the toolbar hides the badge again.
        assertEquals(View.GONE, row.findViewById(R.id.starred).getVisibility());
    }

    @Test
    public void aVenueOpensOnlyWithAPublicProfile() throws Exception {
        // No public profile, but location is allowed.
        MainNavigatorActivity main = userAt("513000007", "Petro", HERE, false, true);
        openVenues(main);
        listed(main).getChildAt(0).findViewById(R.id.root_view).performClick();
        // Without a public profile, tapping a row shows a dialog instead of a chat; its positive
        // button leads to ProfileActivity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        nameProfile(next(main, ProfileActivity.class), "Petro public");

        // Once the public profile is named, the same row opens the chat.
        MessagingActivity chat = openVenueChat(main, listed(main).getChildAt(0));
        assertEquals("Page Forty-Two", chat.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void withoutLocationPermissionVenuesNearTheDefaultPlaceAreListedWithoutDistance() throws Exception {
        // A public profile but no location permission; the location is still simulated, so only
        // the permission keeps it from the app.
        MainNavigatorActivity main = userAt("513000008", "Roman", NORTH_OF_DEPOT, true, false);
        openVenues(main);
        RecyclerView list = listed(main);
        // Linden and Green Yard lead the list although the reported place is by the depot, so the
        // list follows a default place, not the phone; four venues in all.
        assertEquals(Arrays.asList("Linden Coffee House", "Green Yard Market"), names(list).subList(0, 2));
        assertEquals(4, list.getAdapter().getItemCount());
        // With no known location, no distance is shown.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.text_view_venue_distance).getVisibility());
    }

    @Test
    public void withNothingNearTheMapSearchesItsAreaAndItsCardFollowsTheStar() throws Exception {
        // Location allowed at NORTH_OF_DEPOT, 270 m from the nearest venue, so the list shows its
        // empty box.
        MainNavigatorActivity main = userAt("513000006", "Oksana", NORTH_OF_DEPOT);
        openVenues(main);
        waitUntil(() -> shown(main, R.id.no_venues_box));
        look();
        click(main, R.id.search_on_map);
        View card = tapMarker(main, DEPOT, "Old Tram Depot");
        // The title counts the card's venue among the venues found, so "1 of 1" means the map
        // search found only the depot.
        assertEquals("Venues: 1 of 1", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, card.findViewById(R.id.starred).getVisibility());
        card.performClick();
        MessagingActivity chat = openChat(main);
        star(chat, R.drawable.ic_star_white_24dp);
        back(chat, main);
        // After returning, the card is still shown and its badge follows the star given in the
        // chat.
        assertTrue(card.isShown());
        assertEquals(View.VISIBLE, card.findViewById(R.id.starred).getVisibility());
    }

    @Test
    public void pullingTheEmptyStarredListStopsItsSpinner() throws Exception {
        MainNavigatorActivity main = userAt("513000010", "Halyna", HERE);
        RecyclerView starred = starredList(main);
        assertTrue(names(starred).isEmpty());
        // The starred list sits directly inside a SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) starred.getParent();
        // the user pulls the list down
        swipe.setRefreshing(true);
        // setRefreshing(true) alone does not call the listener, so the private mListener field is
        // read by reflection and called the way a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Even with nothing to load, the refresh must end and the spinner stop.
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void theMapsZoomButtonsDoNothingBeforeTheMapIsThere() throws Exception {
        // A public profile but no location permission.
        MainNavigatorActivity main = userAt("513000011", "Vasyl", HERE, true, false);
        openVenues(main);
        shadowOf(main).clickMenuItem(R.id.action_to_map);
        settle();
        // Zoom clicks at this point must not throw, and the buttons stay on screen.
        click(main, R.id.btn_zoom_in);
        click(main, R.id.btn_zoom_out);
        assertTrue(shown(main, R.id.btn_zoom_in));
    }

    @Test
    public void aClosedVenueChatReleasesItsStores() throws Exception {
        MainNavigatorActivity main = userAt("513000012", "Zoya", HERE);
        openVenues(main);
        MessagingActivity chat = openVenueChat(main, listed(main).getChildAt(0));
        back(chat, main);
        // once the chat has closed its Realm, the next one opened is a new instance
        RealmConfiguration venueMessages = MyUaRealmHelper.getMessagesVenueConfiguration(main);
        // Realm hands out one cached instance per configuration while any is open, so a new
        // instance after close shows the chat kept no venue messages Realm open.
        Realm first = Realm.getInstance(venueMessages);
        first.close();
        Realm second = Realm.getInstance(venueMessages);
        second.close();
        assertNotSame(first, second);
    }

    // ---- helpers ----

    /** Waits for the activity to open a chat, and opens it. */
    private static MessagingActivity openChat(Activity from) throws Exception {
        MessagingActivity chat = next(from, MessagingActivity.class);
        // Lets the new chat run its queued start-up work before the test uses it.
        settle();
        return chat;
    }

    /** Taps the venue's row and opens the chat it starts. */
    private static MessagingActivity openVenueChat(MainNavigatorActivity main, View row) throws Exception {
        // root_view is the part of a venue row that reacts to taps.
        row.findViewById(R.id.root_view).performClick();
        return openChat(main);
    }

    /** Taps the star of the chat and waits for its icon to turn to this one. */
    private static void star(MessagingActivity chat, int icon) throws Exception {
        shadowOf(chat).clickMenuItem(R.id.action_star);
        waitUntil(() -> starIcon(chat) == icon);
    }

    private static int starIcon(MessagingActivity chat) {
        // The shadow records which drawable resource the icon was made from, so icons are compared
        // by resource id.
        return shadowOf(chat.getToolbar().getMenu().findItem(R.id.action_star).getIcon()).getCreatedFromResId();
    }

    /** The text of the TextView with this id, which the screen shows. */
    private static String textShown(Activity activity, int id) {
        // A hidden view fails here instead of passing on its text.
        assertTrue(activity.findViewById(id).isShown());
        return text(activity, id);
    }

    /** Another phone whose user has a public profile too. */
    private static Peer publicPeer(String phone, String name) throws Exception {
        // The public profile is added before connect, so the socket opens for a user who has both
        // profiles.
        return withPublicProfile(new Peer(server, phone, name), name + " public").connect();
    }

    /** The texts of the messages the chat shows. */
    private static List<String> messages(Activity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list_messages);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text_view_message);
            // Only bound children are read, so off-screen messages are missing, and rows with no
            // shown text view are skipped.
            if (text != null && text.isShown()) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** A new user with a public profile, on a phone that reports this location. */
    private MainNavigatorActivity userAt(String number, String name, LatLng here) throws Exception {
        return userAt(number, name, here, true, true);
    }

    /** A new user, with or without a public profile, on a phone that reports this location if allowed. */
    private MainNavigatorActivity userAt(String number, String name, LatLng here, boolean publicProfile,
                                         boolean locationAllowed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the grant the permission stays denied, although the location is simulated all
        // the same.
        if (locationAllowed) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(here.latitude);
        location.setLongitude(here.longitude);
        location.setAccuracy(10);
        // The fix gets the current time and a 10 m accuracy, as a real reading would have.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        MainNavigatorActivity main = signUp(number, name);
        answerPermissionScreen(false);
        ProfileActivity profile = next(main, ProfileActivity.class);
        // Backing out of the public profile offer leaves the user with the main profile only.
        if (!publicProfile) {
            profile.onBackPressed();
            return main;
        }
        nameProfile(profile, name + " public");
        return main;
    }

    /** Drawer item Venues; the location check passes through the permission screen. */
    private void openVenues(MainNavigatorActivity main) throws Exception {
        click(main, R.id.venue_item);
        answerPermissionScreen(false); // what was not granted before is refused
    }

    /** The venue list once it shows rows. */
    private static RecyclerView listed(Activity activity) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_venues);
        // Waits for at least one row, so an empty list never passes; the empty-list test waits for
        // no_venues_box instead.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** The names on the rows the list shows. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Checked on every step, so a hidden list gives no names.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_venue_name)).getText().toString());
        return names;
    }

    /** Chats, third tab: the starred venues. */
    private static RecyclerView starredList(MainNavigatorActivity main) throws Exception {
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) main.findViewById(R.id.tabs);
        // Index 2 is the third tab, the starred venues.
        tabs.getTabAt(2).select();
        settle();
        // The starred list belongs to a fragment held by the current screen's child fragment
        // manager, so it is found by type there.
        for (android.support.v4.app.Fragment f : screen(main).getChildFragmentManager().getFragments())
            if (f instanceof ua.my.im.android.myua.screens.venues.StarredVenuesFragment)
                return (RecyclerView) f.getView().findViewById(R.id.list_venues);
        throw new AssertionError("no starred list");
    }

    /** Taps the map where this place is drawn until the card of the marker there shows this name; the card. */
    private static View tapMarker(Activity activity, LatLng place, String name) throws Exception {
        MapView mapView = (MapView) activity.findViewById(R.id.map);
        View card = ((View) mapView.getParent()).findViewById(R.id.venue_card);
        // A one-element array lets the lambda store the map that getMapAsync delivers later.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        // The tap is repeated until it lands, because the map and its markers may come later and a
        // tap may hit another marker.
        waitUntil(() -> {
            // The projection is linear: two screen points give the scale.
            LatLng origin = map[0].getProjection().fromScreenLocation(new Point(0, 0));
            LatLng far = map[0].getProjection().fromScreenLocation(new Point(100, 100));
            // If screen x 0 maps to longitude L0 and x 100 to L1, then x = (lon − L0) / (L1 − L0)
            // · 100, so a place halfway between gives 50. The same holds for y with latitude,
            // whose span is negative going down, which keeps y positive for places below the top
            // edge.
            float x = (float) ((place.longitude - origin.longitude) / (far.longitude - origin.longitude) * 100);
            float y = (float) ((place.latitude - origin.latitude) / (far.latitude - origin.latitude) * 100);
            // A single ACTION_UP at that point serves as the tap.
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            // Done only when the card is shown and names the wanted venue.
            return card.isShown() && name.equals(((TextView) card.findViewById(R.id.text_view_venue_name)).getText().toString());
        });
        return card;
    }

    /** The user looks at the screen for a second. */
    private static void look() {
        // Advancing the looper clock by one second runs the tasks queued for that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
