/*
 * Drives chats between the signed-in user and a Peer built on the test server with its own phone
 * and name: the peer posts messages, sends pointer and typing events, and awaits what the app
 * sends back. Tests check chat list rows, the messaging activity's views, notifications and the
 * clipboard. Chats are opened over the main screen, which is then paused by hand. Failed sends are
 * produced by a temporary HTTP context that answers 503 for the API path and is removed again in a
 * finally block.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.MessageResp;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.Typing;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;

/** Chats and messaging between the app's user and a peer. */
public class MessagingTest extends AppHarness {

    @Test
    public void peerMessageShowsUnreadWithNotificationAndOpeningTheChatMarksItSeen() throws Exception {
        MainNavigatorActivity main = signUp("510000001", "Bohdan");
        Peer andriy = new Peer(server, "+380510000002", "Andriy").connect();
        // Posting to the signed-in user's id creates the chat row with one unread message.
        andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "Pryvit"));
        View row = waitForRow(main, "Andriy");
        waitUntil(() -> "1".equals(text(row, R.id.chat_unread)));
        // The second post's response is kept so its created time can be matched later.
        MessageResp second = (MessageResp) andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "De ty?"));
        waitUntil(() -> "2".equals(text(row, R.id.chat_unread)) && "De ty?".equals(text(row, R.id.chat_last_message)));
        // The notification's title is the sender's name and its text is the latest message.
        Notification notification = waitForNotification();
        assertEquals("Andriy", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("De ty?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        MessagingActivity chat = openChatOverMain(main, "Andriy");
        waitUntil(() -> shownText(chat, R.id.text_view_message, "Pryvit") != null
                && shownText(chat, R.id.text_view_message, "De ty?") != null);
        // Opening the chat must send the peer a pointer whose seen time equals the newest
        // message's created time.
        andriy.await(Pointer.class, p -> p.seen == second.message.created);
    }

    @Test
    public void sentTextReachesThePeerAndItsMarksShowInTheChatAndTheList() throws Exception {
        MainNavigatorActivity main = signUp("510000003", "Bohdan");
        Peer andriy = new Peer(server, "+380510000004", "Andriy").connect();
        andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "Pryvit"));
        MessagingActivity chat = openChatOverMain(main, "Andriy");

        type(chat, R.id.edit_text_send_message, "Yak spravy?");
        click(chat, R.id.button_send);
        // The peer gets the text in a feed whose id is the sender's own user id.
        MessageReceived got = andriy.await(MessageReceived.class, m -> "Yak spravy?".equals(m.message.payload));
        assertEquals(PreferenceHelper.getIdUser().id, got.feedId);
        // A pointer carrying the message's time with 0 as its third argument makes the chat show
        // delivered; sending it again with that time as the third argument turns the row to seen.
        andriy.send(pointer(got.feedId, got.message.created, 0));
        waitUntil(() -> shownText(chat, R.id.text_view_status, chat.getString(R.string.message_delivered)) != null);

        // back returns to the main screen, whose row must show the same status as the chat.
        back(chat, main);
        View row = waitForRow(main, "Andriy");
        assertEquals(main.getString(R.string.message_delivered), text(row, R.id.chat_status));
        andriy.send(pointer(got.feedId, got.message.created, got.message.created));
        waitUntil(() -> main.getString(R.string.message_seen).equals(text(row, R.id.chat_status)));
    }

    @Test
    public void messageArrivingInAnOpenEmptyChatShows() throws Exception {
        MainNavigatorActivity main = signUp("510000091", "Bohdan");
        Peer andriy = new Peer(server, "+380510000092", "Andriy").connect();
        // startChatWith opens a chat with no messages yet, and a message arriving then must appear
        // in it live.
        MessagingActivity chat = startChatWith(main, andriy);
        andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "Ty tut?"));
        waitUntil(() -> shownText(chat, R.id.text_view_message, "Ty tut?") != null);
    }

    @Test
    public void historyPagesBackPastTheFirstPage() throws Exception {
        Peer bohdan = new Peer(server, "+380510000005", "Bohdan");
        Peer andriy = new Peer(server, "+380510000006", "Andriy");
        // Sixty messages are posted before the user logs in, so the chat holds more than one page.
        for (int i = 1; i <= 60; i++) {
            andriy.post(message(1, bohdan.user.id, 1, "m" + i));
        }
        MainNavigatorActivity main = logIn("510000005");
        MessagingActivity chat = openChatOverMain(main, "Andriy");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list_messages);
        // The first load holds 50 items, ending with the newest one, m60.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        waitUntil(() -> shownText(chat, R.id.text_view_message, "m60") != null);

        SwipeRefreshLayout pull = (SwipeRefreshLayout) chat.findViewById(R.id.content);
        // Pull to refresh is produced by setting the refreshing state and calling the layout's
        // listener directly; the ten older messages bring the count to 60 and the spinner stops.
        pull.setRefreshing(true);
        refreshListener(pull).onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 60 && !pull.isRefreshing());
        // The count is read through RecyclerView's private field: after paging the list must still
        // have exactly one scroll listener.
        Field scrollListeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        scrollListeners.setAccessible(true);
        assertEquals(1, ((List<?>) scrollListeners.get(list)).size());
    }

    @Test
    public void typingShowsOnTheOtherSide() throws Exception {
        MainNavigatorActivity main = signUp("510000007", "Bohdan");
        Peer andriy = new Peer(server, "+380510000008", "Andriy").connect();
        String me = PreferenceHelper.getIdUser().id;
        andriy.post(message(1, me, 1, "Pryvit"));
        View row = waitForRow(main, "Andriy");
        // A typing event from the peer replaces the row's last-message text with the typing label.
        andriy.send(typing(me, andriy.user.id));
        waitUntil(() -> main.getString(R.string.message_typing).equals(text(row, R.id.chat_last_message)));

        MessagingActivity chat = openChatOverMain(main, "Andriy");
        andriy.send(typing(me, andriy.user.id));
        // Inside the open chat the same event shows the typing box.
        waitUntil(() -> shown(chat, R.id.typing_box));

        // Typing one character sends the peer a Typing event whose feed id and user id are both
        // the user's own.
        type(chat, R.id.edit_text_send_message, "Z");
        andriy.await(Typing.class, t -> me.equals(t.feedId) && me.equals(t.userId));
    }

    @Test
    public void messageThatFailedWhileTheServerWasDownIsRetried() throws Exception {
        MainNavigatorActivity main = signUp("510000009", "Bohdan");
        Peer andriy = new Peer(server, "+380510000010", "Andriy").connect();
        andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "Pryvit"));
        MessagingActivity chat = openChatOverMain(main, "Andriy");

        // The send fails while the API answers 503 and leaves a refresh action shown; tapping it
        // once normal answers are back delivers the message and hides the action.
        sendWhileTheServerIsDown(chat, "Ne diishlo");
        click(chat, R.id.refresh_action);
        andriy.await(MessageReceived.class, m -> "Ne diishlo".equals(m.message.payload));
        waitUntil(() -> !shown(chat, R.id.refresh_action) && shownText(chat, R.id.text_view_message, "Ne diishlo") != null);
    }

    @Test
    public void failedMessageIsCopiedThenRemoved() throws Exception {
        MainNavigatorActivity main = signUp("510000019", "Bohdan");
        Peer andriy = new Peer(server, "+380510000020", "Andriy").connect();
        andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "Pryvit"));
        MessagingActivity chat = openChatOverMain(main, "Andriy");
        sendWhileTheServerIsDown(chat, "Chernetka");

        messageAction(chat, "Chernetka", R.id.txt_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Chernetka", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        messageAction(chat, "Chernetka", R.id.txt_remove);
        waitUntil(() -> shownText(chat, R.id.text_view_message, "Chernetka") == null);
        // Removing the only failed message also hides the refresh action.
        assertFalse(shown(chat, R.id.refresh_action));
    }

    @Test
    public void mutedChatGivesNoNotification() throws Exception {
        MainNavigatorActivity main = signUp("510000011", "Bohdan");
        Peer andriy = new Peer(server, "+380510000012", "Andriy").connect();
        andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "Pryvit"));
        MessagingActivity chat = openChatOverMain(main, "Andriy");
        // Earlier notifications are cleared so the final check sees only what the muted chat might
        // post.
        notifications().cancelAll();

        // The chat's settings menu holds the notifications switch; clicking it mutes the chat, and
        // back returns to the messages.
        shadowOf(chat).clickMenuItem(R.id.action_settings);
        settle();
        click(chat, R.id.ch_notifications);
        chat.onBackPressed();
        settle();
        andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "Tykho"));
        // The message must still show in the chat; the extra settle lets notification code run
        // before the check.
        waitUntil(() -> shownText(chat, R.id.text_view_message, "Tykho") != null);
        settle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void locationGoesWithTheMessageOnceTheBoxIsTicked() throws Exception {
        // Location permissions are granted and a GPS fix simulated before sign-up, so a fix exists
        // when the chat sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.4501);
        here.setLongitude(30.5234);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        MainNavigatorActivity main = signUp("510000013", "Bohdan");
        Peer andriy = new Peer(server, "+380510000014", "Andriy").connect();
        andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "Pryvit"));
        // The phone-book permission screen is answered with a denial.
        answerPermissionScreen(false); // the phone book is not shared
        MessagingActivity chat = openChatOverMain(main, "Andriy");

        type(chat, R.id.edit_text_send_message, "Bez mistsia");
        click(chat, R.id.button_send);
        // With the box unticked the message carries an empty geo list.
        assertTrue(andriy.await(MessageReceived.class, m -> "Bez mistsia".equals(m.message.payload)).message.geo.isEmpty());

        // Ticking the box brings up a permission screen, answered here; the next message carries
        // the simulated fix as latitude then longitude.
        click(chat, R.id.send_location_checkbox);
        answerPermissionScreen(false);
        type(chat, R.id.edit_text_send_message, "Ya tut");
        click(chat, R.id.button_send);
        assertEquals(Arrays.asList(50.4501, 30.5234),
                andriy.await(MessageReceived.class, m -> "Ya tut".equals(m.message.payload)).message.geo);
    }

    @Test
    public void chatUpdatesAtLoginAcknowledgeWhatArrivedWhileAway() throws Exception {
        Peer bohdan = new Peer(server, "+380510000015", "Bohdan");
        Peer andriy = new Peer(server, "+380510000016", "Andriy").connect();
        // The message reaches the server while the recipient is still logged out.
        MessageResp sent = (MessageResp) andriy.post(message(1, bohdan.user.id, 1, "Ty de?"));
        logIn("510000015");
        // Logging in fetches chat updates, and the app acknowledges the missed message with a
        // pointer whose delivered time equals its created time.
        andriy.await(Pointer.class, p -> p.delivered == sent.message.created);
    }

    @Test
    public void chatHoldingMoreThanAPageOpensAtTheNewestMessage() throws Exception {
        MainNavigatorActivity main = signUp("510000017", "Bohdan");
        Peer andriy = new Peer(server, "+380510000018", "Andriy");
        // Seventy messages, more than one page, arrive while the chat list is open.
        for (int i = 1; i <= 70; i++) {
            andriy.post(message(1, PreferenceHelper.getIdUser().id, 1, "n" + i));
        }
        View row = waitForRow(main, "Andriy");
        waitUntil(() -> "n70".equals(text(row, R.id.chat_last_message)));
        MessagingActivity chat = openChatOverMain(main, "Andriy");
        // A stop id stored for the peer's room marks here that loading has finished, so the newest
        // message is checked only after it appears.
        waitUntil(() -> PreferenceHelper.getStopIdForRoom(andriy.user.id) != null);
        settle();
        assertNotNull(shownText(chat, R.id.text_view_message, "n70"));
    }

    /** Sends the text while the server's HTTP endpoint answers only "service unavailable": the message fails. */
    private static void sendWhileTheServerIsDown(MessagingActivity chat, String text) throws Exception {
        // Every request under /api/v1/ gets 503 with no body, as a length of -1 means to
        // HttpServer.
        server.http().createContext("/api/v1/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        try {
            type(chat, R.id.edit_text_send_message, text);
            click(chat, R.id.button_send);
            waitUntil(() -> shown(chat, R.id.refresh_action));
        } finally {
            // Removing the context in finally restores normal answers even when the wait fails.
            server.http().removeContext("/api/v1/");
        }
    }

    /** Long-presses the message and picks the action in the sheet that opens. */
    private static void messageAction(MessagingActivity chat, String message, int action) throws Exception {
        // rowOf gives the row holding the message text, and that row takes the long press.
        rowOf(shownText(chat, R.id.text_view_message, message)).performLongClick();
        settle();
        // The action sheet is the latest dialog, and the action view is looked up and clicked
        // inside it.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        settle();
    }

    /** Taps the chat in the list: the chat opens over the main screen, which pauses. */
    private static MessagingActivity openChatOverMain(MainNavigatorActivity main, String title) throws Exception {
        MessagingActivity chat = openChat(main, title);
        // The pause is delivered by hand so the main screen is in its paused state while the chat
        // is in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        waitUntil(() -> shown(chat, R.id.list_messages));
        return chat;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification waitForNotification() throws Exception {
        // Returns the first notification posted once there is any.
        waitUntil(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // The listener has no getter, so it is read through SwipeRefreshLayout's private mListener
        // field.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // Null for a hidden view, so a field that is not shown never matches an expected text.
        return view.isShown() ? view.getText().toString() : null;
    }

    /** A shown TextView of the activity with this id and text, or null. */
    private static View shownText(android.app.Activity activity, int id, String text) {
        // Searches the whole window and returns the first view with the id that shows the text.
        return findView(activity.getWindow().getDecorView(), view -> view.getId() == id && showsText(view, text));
    }
}
