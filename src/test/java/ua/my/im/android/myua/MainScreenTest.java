/*
 * Exercises the main navigator activity after a sign-up: switching screens from the drawer,
 * surviving recreation, logging out, sending feedback, a ban from the server, and losing and
 * regaining the network. Tests act through views and dialogs and check the current fragment, the
 * action bar title, the stored preferences and what the test server recorded. Recreation is
 * produced by driving the old activity through pause, save, stop and destroy, then building a new
 * one from the saved bundle. The nested Socket subscriber counts event-bus events, so the
 * reconnect test can wait for a second authentication and a fresh chat list.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import ua.my.im.android.myua.events.UpdateChatUpdatesEvent;
import ua.my.im.android.myua.events.UserAuthenticatedOnWSEvent;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.screens.activities.LoginActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.fragments.ChatsTabFragment;
import ua.my.im.android.myua.screens.fragments.ContactsTabFragment;
import ua.my.im.android.myua.screens.fragments.InfoFragment;
import ua.my.im.android.myua.screens.fragments.SettingsFragment;
import ua.my.im.android.myua.screens.venues.VenueTabsFragment;

/** The drawer, settings and logout, about and feedback, a banned account, offline. */
public class MainScreenTest extends AppHarness {

    @Test
    public void drawerShowsOwnHeaderAndSwapsTheScreens() throws Exception {
        MainNavigatorActivity main = signUp("508000020", "Oksana");
        waitUntil(() -> "Oksana".equals(text(main, R.id.username)));
        // After sign-up the chats screen is the one shown, with its tab pager.
        assertTrue(screen(main) instanceof ChatsTabFragment);
        assertTrue(shown(main, R.id.viewpager));
        // the phone book is not shared: the chats screen says why it asked
        answerPermissionScreen(false);
        // With the contacts permission denied, the chats screen explains itself in a dialog, which
        // is closed with its negative button before the drawer is used.
        waitUntil(AppHarness::dialogShown);
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);

        // Each drawer item swaps the shown fragment; the action bar title or the screen's own
        // content confirms which screen is up.
        openFromDrawer(main, R.id.venue_item, VenueTabsFragment.class);
        assertEquals(main.getString(R.string.venue_venues), main.getSupportActionBar().getTitle());
        openFromDrawer(main, R.id.contacts_item, ContactsTabFragment.class);
        assertEquals(main.getString(R.string.contact_contacts), main.getSupportActionBar().getTitle());
        openFromDrawer(main, R.id.settings_item, SettingsFragment.class);
        assertEquals("Oksana", text(main, R.id.text_view_main_name));
        openFromDrawer(main, R.id.info_item, InfoFragment.class);
        // Only the chosen item's selector is visible; the previous choice, settings, turns
        // invisible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_selector).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.settings_selector).getVisibility());
        openFromDrawer(main, R.id.chat_item, ChatsTabFragment.class);
        assertEquals(main.getString(R.string.common_chats), main.getSupportActionBar().getTitle());
    }

    @Test
    public void aMainScreenRecreatedOnAnotherTabKeepsItsTitleAndHighlight() throws Exception {
        MainNavigatorActivity main = signUp("508000025", "Taras");
        openFromDrawer(main, R.id.info_item, InfoFragment.class);
        // Recreated while on the about screen, the new activity must restore that fragment, its
        // title and its drawer highlight instead of returning to chats.
        MainNavigatorActivity again = recreated(main);
        assertTrue(screen(again) instanceof InfoFragment);
        assertEquals(again.getString(R.string.common_info_about_app), again.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, again.findViewById(R.id.info_selector).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.chat_selector).getVisibility());
    }

    @Test
    public void aMainScreenRecreatedOnTheChatsTabStillShowsTyping() throws Exception {
        MainNavigatorActivity main = signUp("508000026", "Taras");
        Peer andriy = new Peer(server, "+380508000027", "Andriy").connect();
        String me = PreferenceHelper.getIdUser().id;
        // A message from the peer creates the chat row in which typing will later show.
        andriy.post(message(1, me, 1, "Pryvit"));
        waitForRow(main, "Andriy");
        MainNavigatorActivity again = recreated(main);
        // The row must come back in the recreated activity, and the typing event sent afterwards
        // must reach it, so the new screen receives live updates.
        waitForRow(again, "Andriy");
        andriy.send(typing(me, andriy.user.id));
        TextView last = (TextView) chatRow(again, "Andriy").findViewById(R.id.chat_last_message);
        waitUntil(() -> again.getString(R.string.message_typing).equals(last.getText().toString()));
    }

    /** The system recreates the screen, as on a rotation; the new one. */
    private static MainNavigatorActivity recreated(MainNavigatorActivity main) throws Exception {
        // The calls follow the system's order: pause, save into the bundle, stop, destroy; saving
        // before destroy is what gives the new activity state to restore.
        Bundle state = new Bundle();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnSaveInstanceState(main, state);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
        // The new activity gets the old intent and the saved bundle, and setup takes it through
        // create with that state up to resume.
        MainNavigatorActivity again = Robolectric.buildActivity(MainNavigatorActivity.class, main.getIntent()).setup(state).get();
        settle();
        return again;
    }

    @Test
    public void logoutAsksThenReturnsToLoginWithNothingKept() throws Exception {
        MainNavigatorActivity main = signUp("508000021", "Marko");
        openFromDrawer(main, R.id.settings_item, SettingsFragment.class);
        // The first tap's dialog is cancelled with its negative button, and the token must survive
        // that.
        click(main, R.id.exit_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(PreferenceHelper.getAuthToken());

        click(main, R.id.exit_button);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming opens login with FLAG_ACTIVITY_CLEAR_TASK set, and both the token and the
        // user's name are gone.
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(PreferenceHelper.getAuthToken());
        assertNull(PreferenceHelper.getIdUser().name);
        // With no token stored, login stays open on its welcome view instead of moving to the main
        // screen.
        assertFalse(login.isFinishing());
        assertTrue(shown(login, R.id.welcome_start_button));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        MainNavigatorActivity main = signUp("508000022", "Roman");
        openFromDrawer(main, R.id.info_item, InfoFragment.class);
        assertEquals("Version 1.0.0-b.1", text(main, R.id.app_version));
        // Counting the server's feedback first lets the test show that the invalid attempt added
        // nothing.
        int before = server.feedback().size();

        // each field needs five characters
        type(main, R.id.theme_text, "Hi");
        // The theme has only two characters, so only the theme error shows, and no view tagged
        // error_message_2 is found because the message is long enough.
        type(main, R.id.message_text, "The app works well");
        click(main, R.id.send_button);
        settle();
        View error = main.getWindow().getDecorView().findViewWithTag("error_message");
        assertEquals(main.getString(R.string.informer_feedback_theme_validation_error), ((TextView) error).getText().toString());
        assertNull(main.getWindow().getDecorView().findViewWithTag("error_message_2"));
        assertEquals(before, server.feedback().size());

        // Spaces around the theme are trimmed before sending: the server records Praise, and both
        // fields are cleared after success.
        type(main, R.id.theme_text, "  Praise  ");
        click(main, R.id.send_button);
        waitUntil(() -> text(main, R.id.theme_text).isEmpty());
        // Each server record holds the user id, the theme and the message in that order, and the
        // newest is last.
        List<String[]> feedback = server.feedback();
        String[] last = feedback.get(feedback.size() - 1);
        assertEquals(PreferenceHelper.getIdUser().id, last[0]);
        assertEquals("Praise", last[1]);
        assertEquals("The app works well", last[2]);
        assertEquals("", text(main, R.id.message_text));
    }

    @Test
    public void bannedAccountSeesTheDialogAndIsSentBackToLogin() throws Exception {
        MainNavigatorActivity main = signUp("508000023", "Bohdan");
        // The ban is noticed through the app's next request, the feedback send.
        server.banUser("+380508000023");
        openFromDrawer(main, R.id.info_item, InfoFragment.class);
        type(main, R.id.theme_text, "Hello there");
        type(main, R.id.message_text, "Hello there");
        click(main, R.id.send_button);
        waitUntil(AppHarness::dialogShown);
        Dialog banned = ShadowDialog.getLatestDialog();
        String title = main.getString(R.string.informer_profile_title_banned);
        // The banned dialog is recognised by a TextView carrying the banned title.
        assertNotNull(findView(banned.getWindow().getDecorView(),
                view -> view instanceof TextView && title.equals(((TextView) view).getText().toString())));
        // OK on this dialog logs the user out: login opens and the token is cleared.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        LoginActivity login = next(main, LoginActivity.class);
        assertNull(PreferenceHelper.getAuthToken());

        // Asking a code again: the same dialog, and OK leaves the login screen as it is.
        click(login, R.id.welcome_start_button);
        type(login, R.id.phone_number_edit_text, "508000023");
        click(login, R.id.continue_button);
        // The wait needs a dialog other than the first one, hence the identity check against
        // banned.
        waitUntil(() -> ShadowDialog.getLatestDialog() != banned && ShadowDialog.getLatestDialog().isShowing());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Here OK only closes the dialog: login stays on the phone field and starts no activity.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertTrue(shown(login, R.id.phone_number_edit_text));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineBannerShowsAndTheSocketReconnectsWhenTheNetworkReturns() throws Exception {
        Socket socket = new Socket();
        // Registered before signUp so the first authentication is counted too.
        EventBus.getDefault().register(socket);
        MainNavigatorActivity main = signUp("508000024", "Yulia");
        waitUntil(() -> socket.auths.get() == 1);

        // Going offline shows the no-connection banner.
        network(false);
        waitUntil(() -> shown(main, R.id.info_box));
        assertEquals(main.getString(R.string.informer_app_no_connection), text(main, R.id.info_box));
        // Closing the server's sockets for this user makes the later reconnect a new
        // authentication, the second one counted.
        server.dropSockets("+380508000024");
        settle();

        // With the network back the banner hides and the socket authenticates again.
        network(true);
        waitUntil(() -> !shown(main, R.id.info_box));
        waitUntil(() -> socket.auths.get() == 2);
        // the main screen refreshes contacts and chats on it
        int chats = socket.chats.get();
        waitUntil(() -> socket.chats.get() > chats);
    }

    /** Counts the IM socket's authentications and the chat lists it brings. */
    public static class Socket {
        final AtomicInteger auths = new AtomicInteger();
        final AtomicInteger chats = new AtomicInteger();

        public void onEvent(UserAuthenticatedOnWSEvent event) {
            auths.incrementAndGet();
        }

        public void onEvent(UpdateChatUpdatesEvent event) {
            chats.incrementAndGet();
        }
    }

    /** The network as the phone reports it, and the broadcast it sends when that changes. */
    private static void network(boolean connected) {
        // Sets the active network to a Wi-Fi one that is connected or disconnected, then sends
        // CONNECTIVITY_ACTION so receivers in the app look at it again.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
