/*
 * Tests for phone-book sync, the main and public contact lists, the contact card, and strangers
 * who write first. They run the app against the test server, with Peer objects acting as other
 * users that post requests and read what the server reports. The fake contacts provider keeps its
 * rows and database in static fields: rows are cleared before each test and the database is closed
 * after it. A test calls phoneHolds before signUp, so the provider is registered with its rows
 * before the app reads the phone book. Most tests then wait for the contacts upload flag or a
 * pushed change before checking the screens.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.roster.AddToSpam;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.Contacts;
import ua.my.im.android.myua.objects.roster.ContactsResp;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.MessageResp;
import ua.my.im.android.myua.objects.roster.Room;
import ua.my.im.android.myua.objects.roster.RoomEntity;
import ua.my.im.android.myua.objects.roster.RoomResp;
import ua.my.im.android.myua.objects.roster.UploadContacts;
import ua.my.im.android.myua.screens.activities.ContactInfoActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.activities.ProfileActivity;
import ua.my.im.android.myua.screens.fragments.ContactsFragment;
import ua.my.im.android.myua.screens.fragments.ContactsTabFragment;

/** Phone-book sync, the contact lists, the contact card, a stranger in a chat. */
public class ContactsTest extends AppHarness {

    /** The phone's contacts provider: the rows of its Data table as a phone holds them. */
    public static class PhoneBook extends QueryOnlyProvider {
        /**
         * Static because the provider instance is built by Robolectric rather than by the test;
         * onCreate copies these rows into the table once, so rows added after the provider is set
         * up never reach the table.
         */
        static final List<String[]> rows = new ArrayList<>();
        /**
         * Shared with query and with closePhoneBook, which resets it to null after each test.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each new provider starts from an empty
            // table.
            db = SQLiteDatabase.create(null);
            // Columns carry the ContactsContract.Data names, so the app's own projection,
            // selection and sort order run unchanged against this table.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype TEXT, display_name TEXT, data1 TEXT,"
                    + " data4 TEXT, lookup TEXT, sort_key TEXT, in_visible_group INTEGER)");
            // Each entry is {lookup key, name, number as typed, normalized number}. The name fills
            // both display_name and sort_key, so sorting follows the name. A null normalized
            // number is stored as SQL NULL, as with the second number in the SMS invite test.
            for (String[] row : rows) {
                ContentValues values = new ContentValues();
                values.put("lookup", row[0]);
                values.put("display_name", row[1]);
                values.put("sort_key", row[1]);
                // The phone-number item type, so a query filtered to phone rows keeps every row.
                values.put("mimetype", "vnd.android.cursor.item/phone_v2");
                values.put("data1", row[2]);
                values.put("data4", row[3]);
                // Every row counts as visible, so a filter on visible groups drops none.
                values.put("in_visible_group", 1);
                db.insert("data", null, values);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every URI under the contacts authority reads this one table,
            // with no grouping or having clause.
            return db.query("data", projection, selection, args, null, null, sortOrder);
        }
    }

    /** A new process starts with an empty phone book. */
    @Before
    public void newProcess() {
        // The list is static and would otherwise carry rows from the previous test into this one.
        PhoneBook.rows.clear();
    }

    @After
    public void closePhoneBook() {
        // Nulling the field as well as closing it means the next test's onCreate always starts
        // from a fresh database.
        if (PhoneBook.db != null) PhoneBook.db.close();
        PhoneBook.db = null;
    }

    /** The phone holds these numbers: {lookup key, name, number as typed, number normalized or null}. */
    private static void phoneHolds(String[]... rows) {
        // Rows accumulate, so a second call in one test registers the provider again with all rows
        // given so far.
        PhoneBook.rows.addAll(Arrays.asList(rows));
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** A new user whose phone holds these rows signs up, allows the phone book, waits for the upload and opens Contacts. */
    private MainNavigatorActivity syncedUser(String nationalNumber, String name, String[]... rows) throws Exception {
        // Must come before signUp, so the app reads the phone book only after the provider holds
        // these rows.
        phoneHolds(rows);
        MainNavigatorActivity main = signUp(nationalNumber, name);
        // Allows the phone-book permission on the first screen that asks; the wait then blocks
        // until the app has recorded that its contacts were sent.
        answerPermissionScreen(true);
        waitUntil(PreferenceHelper::isContactsSent);
        openContacts(main);
        return main;
    }

    private void openContacts(MainNavigatorActivity main) throws Exception {
        click(main, R.id.contacts_item);
        // The Contacts screen can ask for the permission on its own, so the answer is given here
        // too.
        answerPermissionScreen(true);
    }

    /** The contacts list of the main (1) or public (2) profile on screen: a page of the Contacts screen. */
    private static RecyclerView contactsList(MainNavigatorActivity main, int profileType) {
        // Null until the Contacts tab is the current screen, so callers inside waitUntil keep
        // polling instead of failing.
        if (!(screen(main) instanceof ContactsTabFragment)) return null;
        for (Fragment f : screen(main).getChildFragmentManager().getFragments()) {
            // Besides the list type, the page must have a view attached to the window, since pages
            // that exist but are not on screen are skipped.
            if (f instanceof ContactsFragment && f.getView() != null && f.getView().isAttachedToWindow()
                    && f.getArguments().getInt("ua.my.im.android.myua.EXTRA_LIST_TYPE") == profileType) {
                return f.getView().findViewById(R.id.list_contacts);
            }
        }
        return null;
    }

    private static List<String> names(MainNavigatorActivity main, int profileType) {
        List<String> names = new ArrayList<>();
        RecyclerView list = contactsList(main, profileType);
        // Only the laid-out children are read, so the result is the rows on screen in their order,
        // not the whole adapter; a missing list gives an empty list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_contact_name)).getText().toString());
        }
        return names;
    }

    private static View contactRow(MainNavigatorActivity main, int profileType, String name) {
        RecyclerView list = contactsList(main, profileType);
        // Null when the list is not on screen or no row shows this name.
        return list == null ? null : listRow(list, R.id.text_view_contact_name, name);
    }

    private ContactInfoActivity openCard(MainNavigatorActivity main, int profileType, String name) throws Exception {
        // Waits for the row, then looks it up again because the list can rebind rows between
        // polls.
        waitUntil(() -> contactRow(main, profileType, name) != null);
        contactRow(main, profileType, name).performClick();
        // The card is the activity the list row started; settle lets it finish loading before the
        // test reads it.
        ContactInfoActivity card = next(main, ContactInfoActivity.class);
        settle();
        return card;
    }

    /** The status the peer's contact list gives the user with this name. */
    private static int statusFor(Peer peer, String name) throws Exception {
        // Asks the server for the peer's contact list with syncTime and registerType both 1, and
        // returns the status of the first entry whose name matches. It returns 0 when she is not
        // listed, so an expected 2 fails clearly rather than throwing.
        Contacts ask = new Contacts();
        ask.syncTime = 1;
        ask.registerType = 1;
        for (ContactEntity c : ((ContactsResp) peer.post(ask)).contacts) {
            if (name.equals(c.name)) return c.status;
        }
        return 0;
    }

    // ---- phone-book sync ----

    @Test
    public void twoUsersWhoHoldEachOthersNumbersSeeEachOtherAfterSync() throws Exception {
        // Bohdan uploads a book that holds Olena's number in spaced international form, while she
        // signs up with national digits. The assertions then show the server matched the two forms
        // in both directions.
        Peer bohdan = new Peer(server, "+380509000002", "Bohdan");
        UploadContacts book = new UploadContacts();
        ContactEntity olena = new ContactEntity();
        olena.id = "bohdan-book-1";
        olena.name = "Olena";
        olena.phone = new ArrayList<>(Collections.singletonList("+380 50 900 0001"));
        book.contacts = new ArrayList<>(Collections.singletonList(olena));
        bohdan.post(book);

        MainNavigatorActivity main = syncedUser("509000001", "Olena",
                new String[] {"lk-1", "Bohdan Peer", "050 900 0002", "+380509000002"});

        // On her side he appears with a status icon, and on his side she has status 2.
        waitUntil(() -> names(main, 1).contains("Bohdan Peer"));
        assertTrue(contactRow(main, 1, "Bohdan Peer").findViewById(R.id.status_radius).isShown());
        assertEquals(2, statusFor(bohdan, "Olena"));
    }

    /** She refuses the phone book, then taps OK on the explanation: it is asked for again, and read once allowed. */
    @Test
    public void okOnTheRefusedPhoneBookAsksForItAgain() throws Exception {
        phoneHolds(new String[] {"lk-1", "Bohdan Peer", "050 900 0092", "+380509000092"});
        MainNavigatorActivity main = signUp("509000091", "Olena");
        // the chats screen asks first: refused, its explanation cancelled
        answerPermissionScreen(false);
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        click(main, R.id.contacts_item);
        answerPermissionScreen(false);
        // Unlike the first refusal, OK on the explanation makes the app ask again; allowing it now
        // lets the upload finish.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        answerPermissionScreen(true);
        waitUntil(PreferenceHelper::isContactsSent);
    }

    // ---- the contact lists ----

    /** A group member she has not added is listed without a status icon, also on a row that showed a friend's. */
    @Test
    public void aListedUserWhoIsNoContactShowsNoStatusIcon() throws Exception {
        Peer bohdan = new Peer(server, "+380509000102", "Bohdan");
        Peer anna = new Peer(server, "+380509000103", "Anna");
        MainNavigatorActivity main = syncedUser("509000101", "Olena",
                new String[] {"lk-1", "Bohdan Peer", "050 900 0102", "+380509000102"});
        // Waiting for Bohdan's row alone first means a row already showed a status icon before
        // Anna is added to the list, so the check on her row covers a row that may have been
        // rebound.
        waitUntil(() -> names(main, 1).equals(Arrays.asList("Bohdan Peer")));
        Room room = new Room();
        room.room = new RoomEntity();
        room.room.topic = "";
        // Anna creates the room with Olena and Bohdan as the listed members; her message into it
        // is what makes her reach Olena's list.
        room.room.members = new ArrayList<>(Arrays.asList(PreferenceHelper.getIdUser().id, bohdan.user.id));
        room.room.admins = new ArrayList<>();
        anna.post(message(2, ((RoomResp) anna.post(room)).room.id, 1, "Hi all"));

        // The expected list is exactly Anna then Bohdan Peer, so the group member joins the same
        // main list as the phone contact.
        waitUntil(() -> names(main, 1).equals(Arrays.asList("Anna", "Bohdan Peer")));
        assertFalse(contactRow(main, 1, "Anna").findViewById(R.id.status_radius).isShown());
        assertTrue(contactRow(main, 1, "Bohdan Peer").findViewById(R.id.status_radius).isShown());
    }

    @Test
    public void theContactsOfTheMainAndThePublicProfileAreBrowsedApart() throws Exception {
        // Bohdan also has a public profile named Bo Public; only that profile writes to Olena.
        Peer bohdan = withPublicProfile(new Peer(server, "+380509000012", "Bohdan"), "Bo Public");
        phoneHolds(new String[] {"lk-1", "Bohdan Peer", "050 900 0012", "+380509000012"});
        MainNavigatorActivity main = signUp("509000011", "Olena");
        answerPermissionScreen(true);
        // the main screen offers the public profile once the main one is named
        nameProfile(next(main, ProfileActivity.class), "Olena Public");
        waitUntil(PreferenceHelper::isContactsSent);
        // Bohdan's public profile writes to hers; she adds him from that chat.
        bohdan.post(message(4, PreferenceHelper.getPublicUser().id, 1, "Hi from the venue"));
        MessagingActivity chat = openChat(main, "Bo Public");
        click(chat, R.id.add_user_button);
        // The add/block box goes away once the add has succeeded.
        waitUntil(() -> !shown(chat, R.id.add_block_user_box));
        chat.onBackPressed();

        openContacts(main);
        // Each list is polled until it holds its own entry, and then neither may hold the other's.
        waitUntil(() -> names(main, 1).contains("Bohdan Peer") && names(main, 2).contains("Bo Public"));
        assertFalse(names(main, 2).contains("Bohdan Peer"));
        assertFalse(names(main, 1).contains("Bo Public"));
        ContactInfoActivity card = openCard(main, 2, "Bo Public");
        assertEquals("Bo Public", text(card, R.id.username_toolbar));
        // The card's second toolbar line tells which profile the contact belongs to.
        assertEquals("Public profile", text(card, R.id.user_profile_toolbar));
    }

    // ---- the contact card ----

    @Test
    public void theCardRenamesAndBlocksAndTheOtherSideSeesTheBlock() throws Exception {
        Peer bohdan = new Peer(server, "+380509000022", "Bohdan");
        MainNavigatorActivity main = syncedUser("509000021", "Olena",
                new String[] {"lk-1", "Bohdan Peer", "050 900 0022", "+380509000022"});
        String me = PreferenceHelper.getIdUser().id;
        ContactInfoActivity card = openCard(main, 1, "Bohdan Peer");
        assertTrue(shown(card, R.id.start_chat));

        // The edit item opens the rename box on the card.
        shadowOf(card).clickMenuItem(R.id.action_edit);
        type(card, R.id.edit_name, "Bodya");
        click(card, R.id.btn_save);
        waitUntil(() -> "Bodya".equals(text(card, R.id.username_toolbar)));
        // The new name must reach both the card's toolbar and the main list.
        waitUntil(() -> names(main, 1).contains("Bodya"));

        click(card, R.id.block_user_button);
        // Blocking needs a confirmation.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shown(card, R.id.block_me_status));
        assertEquals("You have blocked this user", text(card, R.id.block_me_status));
        assertFalse(shown(card, R.id.start_chat));
        // While blocked, Bohdan's list reports her with status 4 and his messages to her come back
        // as errors.
        assertEquals(4, statusFor(bohdan, "Olena"));
        assertTrue(bohdan.post(message(1, me, 1, "Why?")) instanceof ErrorResp);

        // Unblocking here needs no confirmation; the status goes back to 2.
        click(card, R.id.block_user_button);
        waitUntil(() -> shown(card, R.id.start_chat));
        assertEquals(2, statusFor(bohdan, "Olena"));
        click(card, R.id.start_chat);
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        // A direct chat is keyed by the other user's id, not by a separate room id.
        assertEquals(bohdan.user.id, chat.getStringExtra("ua.my.im.android.myua.EXTRA_ROOM_ID"));
    }

    /** Unregistered numbers are listed after the users, and their card offers only the SMS invite. */
    @Test
    public void aPhoneContactWithoutAnAccountIsInvitedBySms() throws Exception {
        // Only Bohdan's number belongs to an account; Anna's is a plain phone contact.
        new Peer(server, "+380509000032", "Bohdan");
        MainNavigatorActivity main = syncedUser("509000031", "Olena",
                new String[] {"lk-1", "Anna Mama", "067 111 2233", "+380671112233"},
                // one contact, two numbers; the second is not normalized by the phone
                new String[] {"lk-2", "Bohdan Peer", "044 123 4567", "+380441234567"},
                new String[] {"lk-2", "Bohdan Peer", "050 900 0032", null});

        // Bohdan's two rows share lookup key lk-2 and show as one entry, since the list must equal
        // exactly these two names. The registered user comes first and the unregistered number
        // after.
        waitUntil(() -> names(main, 1).equals(Arrays.asList("Bohdan Peer", "Anna Mama")));
        assertTrue(contactRow(main, 1, "Bohdan Peer").findViewById(R.id.status_radius).isShown());
        ContactInfoActivity card = openCard(main, 1, "Anna Mama");
        assertFalse(shown(card, R.id.start_chat));
        assertFalse(shown(card, R.id.block_user_button));
        click(card, R.id.invite_to_radius);
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the normalized number, and its text uses only the first word of the
        // name, "Anna" from "Anna Mama".
        assertEquals("smsto:+380671112233", sms.getDataString());
        assertEquals("Hi Anna! Install MyUa so we can chat there.", sms.getStringExtra("sms_body"));
    }

    /** A stranger's card, opened from the chat settings, offers add and spam. */
    @Test
    public void aStrangersCardAddsOrMarksAsSpam() throws Exception {
        // No phone book is set up here; both peers write first, so they reach her only as
        // strangers.
        MainNavigatorActivity main = signUp("509000041", "Olena");
        String me = PreferenceHelper.getIdUser().id;
        Peer taras = new Peer(server, "+380509000042", "Taras");
        Peer spammer = new Peer(server, "+380509000043", "Spammer");
        taras.post(message(1, me, 1, "Pryvit"));
        spammer.post(message(1, me, 1, "Buy now"));

        ContactInfoActivity card = strangersCard(main, "Taras");
        // A stranger's card shows the pending block and the spam action.
        assertTrue(shown(card, R.id.pending_block));
        assertTrue(shown(card, R.id.mark_spam));
        click(card, R.id.add_to_contacts);
        waitUntil(() -> !shown(card, R.id.pending_block));
        // Adding from the card gives her status 1 in the stranger's list.
        assertEquals(1, statusFor(taras, "Olena"));

        ContactInfoActivity spamCard = strangersCard(main, "Spammer");
        click(spamCard, R.id.mark_spam);
        waitUntil(() -> !shown(spamCard, R.id.mark_spam) && !shown(spamCard, R.id.block_user_button));
        // Marking as spam hides both the spam and the block actions and gives her status 7 in the
        // spammer's list.
        assertEquals(7, statusFor(spammer, "Olena"));
    }

    /**
     * The card of a stranger is reached through the chat: settings menu item, then the user cell,
     * then the card it starts.
     */
    private ContactInfoActivity strangersCard(MainNavigatorActivity main, String name) throws Exception {
        MessagingActivity chat = openChat(main, name);
        shadowOf(chat).clickMenuItem(R.id.action_settings);
        settle();
        click(chat, R.id.user_cell);
        ContactInfoActivity card = next(chat, ContactInfoActivity.class);
        settle();
        return card;
    }

    /** A name of fewer than 3 characters is refused on the card, before any request. */
    @Test
    public void theCardRefusesATooShortName() throws Exception {
        new Peer(server, "+380509000052", "Bohdan");
        MainNavigatorActivity main = syncedUser("509000051", "Olena",
                new String[] {"lk-1", "Bohdan Peer", "050 900 0052", "+380509000052"});
        ContactInfoActivity card = openCard(main, 1, "Bohdan Peer");
        shadowOf(card).clickMenuItem(R.id.action_edit);
        // " Bo " has 4 characters untrimmed but 2 trimmed; since it is refused, the 3 to 40 check
        // runs on the trimmed name.
        type(card, R.id.edit_name, " Bo ");
        click(card, R.id.btn_save);
        assertTrue(screenShows(card, "The name must have 3 to 40 characters"));
        // The edit box stays open, and neither the toolbar nor the list changes.
        assertTrue(shown(card, R.id.edit_box));
        assertEquals("Bohdan Peer", text(card, R.id.username_toolbar));
        assertTrue(names(main, 1).contains("Bohdan Peer"));
    }

    // ---- a stranger in a chat ----

    @Test
    public void aStrangersChatOffersAddBlockAndSpamAndEachWorks() throws Exception {
        MainNavigatorActivity main = signUp("509000061", "Olena");
        String me = PreferenceHelper.getIdUser().id;
        Peer taras = new Peer(server, "+380509000062", "Taras");
        Peer ivan = new Peer(server, "+380509000063", "Ivan");
        Peer spammer = new Peer(server, "+380509000064", "Spammer");
        taras.post(message(1, me, 1, "Pryvit"));
        ivan.post(message(1, me, 1, "Hello"));
        spammer.post(message(1, me, 1, "Buy now"));

        MessagingActivity chat = openChat(main, "Taras");
        // A stranger's chat offers all three actions at once.
        assertTrue(shown(chat, R.id.add_user_button) && shown(chat, R.id.block_user_button) && shown(chat, R.id.spam_user_button));
        click(chat, R.id.add_user_button);
        waitUntil(() -> !shown(chat, R.id.add_block_user_box));
        // After the add, the box goes and the message input appears; his list gives her status 1.
        assertTrue(shown(chat, R.id.send_message_block));
        assertEquals(1, statusFor(taras, "Olena"));
        chat.onBackPressed();

        MessagingActivity blocked = openChat(main, "Ivan");
        click(blocked, R.id.block_user_button);
        // Blocking swaps in the unblock button, hides the input, and the server refuses his next
        // message.
        waitUntil(() -> shown(blocked, R.id.unblock_button));
        assertFalse(shown(blocked, R.id.send_message_block));
        assertTrue(ivan.post(message(1, me, 1, "Hello?")) instanceof ErrorResp);
        blocked.onBackPressed();

        MessagingActivity spam = openChat(main, "Spammer");
        click(spam, R.id.spam_user_button);
        // Spam closes the chat, removes its row from the chats list, and the server refuses the
        // spammer's messages after that.
        waitUntil(spam::isFinishing);
        waitUntil(() -> chatRow(main, "Spammer") == null);
        assertTrue(spammer.post(message(1, me, 1, "Buy!")) instanceof ErrorResp);
    }

    @Test
    public void unblockingAStrangerRestoresTheChat() throws Exception {
        MainNavigatorActivity main = signUp("509000071", "Olena");
        String me = PreferenceHelper.getIdUser().id;
        // connect() keeps Ivan online, so he can await the message she sends at the end.
        Peer ivan = new Peer(server, "+380509000072", "Ivan").connect();
        ivan.post(message(1, me, 1, "Hello"));
        MessagingActivity chat = openChat(main, "Ivan");
        click(chat, R.id.block_user_button);
        waitUntil(() -> shown(chat, R.id.unblock_button));
        assertEquals("You have blocked this user", text(chat, R.id.block_text));

        click(chat, R.id.unblock_button);
        // Unblocking restores the input without bringing back the add/block box, and the server
        // accepts his messages again.
        waitUntil(() -> !shown(chat, R.id.unblock_box));
        assertTrue(shown(chat, R.id.send_message_block));
        assertFalse(shown(chat, R.id.add_block_user_box));
        assertTrue(ivan.post(message(1, me, 1, "Hello again")) instanceof MessageResp);
        type(chat, R.id.edit_text_send_message, "Hi Ivan");
        click(chat, R.id.button_send);
        // Ivan receives her message, so the chat is usable both ways.
        ivan.await(MessageReceived.class,
                m -> "Hi Ivan".equals(m.message.payload));
    }

    /** The server refuses the add (the stranger marked her as spam): the chat says so and still offers the box. */
    @Test
    public void aRefusedAddLeavesTheStrangersChatAsItWas() throws Exception {
        MainNavigatorActivity main = signUp("509000081", "Olena");
        String me = PreferenceHelper.getIdUser().id;
        Peer taras = new Peer(server, "+380509000082", "Taras");
        taras.post(message(1, me, 1, "Pryvit"));
        // Waits for the chat to reach her list before Taras marks her as spam, so the chat exists
        // when she opens it.
        waitUntil(() -> chatRow(main, "Taras") != null);
        AddToSpam spam = new AddToSpam();
        spam.userId = me;
        taras.post(spam);

        MessagingActivity chat = openChat(main, "Taras");
        click(chat, R.id.add_user_button);
        // The error shows on the chat screen with no dialog left open, and the add/block box
        // stays, so she can try again.
        waitUntil(() -> screenShows(chat, "Request failed, please try again"));
        assertFalse(dialogShown());
        assertTrue(shown(chat, R.id.add_block_user_box));
    }
}
