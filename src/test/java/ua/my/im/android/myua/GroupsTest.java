/*
 * Tests that create direct chats and groups through the app's screens, change group settings, and
 * check what connected peers then receive as room updates. friend makes a peer a contact by
 * calling the app's API caller directly, so only the flow under test goes through the screens.
 * newChat and addFriends tap rows in the friends picker through pick and row. roomPush polls the
 * updates a peer has received until the latest one for a room passes a check. openSettings opens
 * the chat's settings panel; most group tests then act on the views in that panel.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Predicate;

import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.roster.AddContact;
import ua.my.im.android.myua.objects.roster.ChangeRoomTopic;
import ua.my.im.android.myua.objects.roster.ChatUpdateEntity;
import ua.my.im.android.myua.objects.roster.ChatUpdatesResp;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.KickFromRoom;
import ua.my.im.android.myua.objects.roster.MessageResp;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.Room;
import ua.my.im.android.myua.objects.roster.RoomEntity;
import ua.my.im.android.myua.objects.roster.RoomResp;
import ua.my.im.android.myua.screens.activities.CreateChatActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.activities.PickContactActivity;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;

/** Direct chats and groups from friends, 1:1 chat settings, group settings. */
public class GroupsTest extends AppHarness {

    @Test
    public void aGroupOfThreeIsCreatedFromFriendsAndAllThreeSeeIt() throws Exception {
        MainNavigatorActivity main = signUp("512000001", "Ihor");
        Peer anna = friend("+380512000002", "Anna");
        Peer borys = friend("+380512000003", "Borys");

        MessagingActivity chat = newChat(main, "Anna", "Borys");
        String roomId = chat.getIntent().getStringExtra(Intents.EXTRA_ROOM_ID);
        // A chat made with two friends opens as room type 2, under a room id the server assigned.
        assertEquals(2, chat.getIntent().getIntExtra(Intents.EXTRA_ROOM_TYPE, 0));

        bothSeeTheGroupOfThree(roomId, anna, borys);
        // A group with an empty topic is listed in the chats under the app's default group-chat
        // title.
        String title = main.getString(R.string.chat_screen_group_chat);
        waitUntil(() -> chatRow(main, title) != null);
    }

    @Test
    public void aRenameAPictureSetOrDeletedAndMembersRemovedOrAddedReachTheOthers() throws Exception {
        MainNavigatorActivity main = signUp("512000011", "Ihor");
        Peer anna = friend("+380512000012", "Anna");
        Peer borys = friend("+380512000013", "Borys");
        MessagingActivity chat = newChat(main, "Anna", "Borys");
        String roomId = chat.getIntent().getStringExtra(Intents.EXTRA_ROOM_ID);
        View settings = openSettings(chat);

        settings.findViewById(R.id.title_group).performClick();
        // The latest dialog is the rename dialog the title click just opened.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_name)).setText("Trip");
        rename.findViewById(R.id.save_button).performClick();
        // Anna's latest update for the room must carry the new topic, and the chat's action bar
        // must show it too.
        roomPush(anna, roomId, u -> "Trip".equals(u.room.topic));
        waitUntil(() -> "Trip".equals(String.valueOf(chat.getSupportActionBar().getTitle())));

        settings.findViewById(R.id.avatar_picker).performClick();
        // The avatar picker starts an activity for a result; answering it with a "set" list of
        // file paths stands in for the gallery's choice.
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("set", new ArrayList<>(Arrays.asList(picture()))));
        // After the upload, Borys's latest room update carries a picture URL; deleting it makes
        // the latest update's picture empty.
        String url = roomPush(borys, roomId, u -> !TextUtils.isEmpty(u.room.picture)).room.picture;
        assertTrue(url, url.startsWith("http"));
        settings.findViewById(R.id.delete_avatar).performClick();
        roomPush(borys, roomId, u -> TextUtils.isEmpty(u.room.picture));

        View row = row(settings.findViewById(R.id.members), R.id.text_view_contact_name, "Borys");
        row.findViewById(R.id.remove_action).performClick();
        // Removing a member needs a confirmation; both the removed member and the one who stays
        // get an update without him, and his row leaves the members list.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        roomPush(borys, roomId, u -> !u.room.members.contains(borys.user.id));
        roomPush(anna, roomId, u -> !u.room.members.contains(borys.user.id));
        waitUntil(() -> row(settings.findViewById(R.id.members), R.id.text_view_contact_name, "Borys") == null);

        // Adding him back through the picker reaches Anna's updates and the members list again.
        addFriends(chat, settings.findViewById(R.id.add_user_button), "Borys");
        roomPush(anna, roomId, u -> u.room.members.contains(borys.user.id));
        waitUntil(() -> row(settings.findViewById(R.id.members), R.id.text_view_contact_name, "Borys") != null);
    }

    @Test
    public void changesByAnotherMemberReachTheAppAndARemovedMemberCanOnlyRead() throws Exception {
        MainNavigatorActivity main = signUp("512000021", "Ihor");
        Peer anna = friend("+380512000022", "Anna");
        // Anna creates the room with only Ihor listed as a member.
        String roomId = groupOf(anna, PreferenceHelper.getIdUser().id);
        MessagingActivity chat = openChat(main, main.getString(R.string.chat_screen_group_chat));
        assertEquals(roomId, chat.getIntent().getStringExtra(Intents.EXTRA_ROOM_ID));
        assertTrue(shown(chat, R.id.send_message_block));

        ChangeRoomTopic topic = new ChangeRoomTopic();
        topic.ref = 1;
        topic.roomId = roomId;
        topic.topic = "Picnic";
        // Sent over Anna's connection rather than posted; ref tells her two requests apart.
        anna.send(topic);
        waitUntil(() -> "Picnic".equals(String.valueOf(chat.getSupportActionBar().getTitle())));

        KickFromRoom kick = new KickFromRoom();
        kick.ref = 2;
        kick.roomId = roomId;
        kick.members = new ArrayList<>(Arrays.asList(PreferenceHelper.getIdUser().id));
        anna.send(kick);
        // Once he is kicked, the input hides and the chat explains that he is no longer a member.
        waitUntil(() -> shown(chat, R.id.unblock_box) && !shown(chat, R.id.send_message_block));
        assertEquals(chat.getString(R.string.informer_chat_not_group_member), text(chat, R.id.block_text));
    }

    @Test
    public void leavingAGroupClosesTheChat() throws Exception {
        MainNavigatorActivity main = signUp("512000031", "Ihor");
        Peer anna = friend("+380512000032", "Anna");
        String roomId = groupOf(anna, PreferenceHelper.getIdUser().id);
        MessagingActivity chat = openChat(main, main.getString(R.string.chat_screen_group_chat));
        View settings = openSettings(chat);

        settings.findViewById(R.id.quit_group).performClick();
        // Leaving needs a confirmation; the chat then closes and Anna's latest update no longer
        // lists him.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(chat::isFinishing);
        roomPush(anna, roomId, u -> !u.room.members.contains(PreferenceHelper.getIdUser().id));
    }

    @Test
    public void aDirectChatBecomesAGroupWithAThirdFriend() throws Exception {
        MainNavigatorActivity main = signUp("512000041", "Ihor");
        Peer anna = friend("+380512000042", "Anna");
        Peer borys = friend("+380512000043", "Borys");
        MessagingActivity direct = newChat(main, "Anna");
        // A direct chat is room type 1 and is keyed by the friend's user id.
        assertEquals(anna.user.id, direct.getIntent().getStringExtra(Intents.EXTRA_ROOM_ID));
        assertEquals(1, direct.getIntent().getIntExtra(Intents.EXTRA_ROOM_TYPE, 0));
        View settings = openSettings(direct);

        // Adding a third friend to a direct chat opens a new group chat and finishes the direct
        // one; the group is room type 2 with its own id.
        addFriends(direct, settings.findViewById(R.id.add_user_button), "Borys");
        MessagingActivity group = next(direct, MessagingActivity.class);
        assertTrue(direct.isFinishing());
        assertEquals(2, group.getIntent().getIntExtra(Intents.EXTRA_ROOM_TYPE, 0));
        String roomId = group.getIntent().getStringExtra(Intents.EXTRA_ROOM_ID);

        bothSeeTheGroupOfThree(roomId, anna, borys);
    }

    @Test
    public void muteStopsNotifications() throws Exception {
        MainNavigatorActivity main = signUp("512000051", "Ihor");
        Peer anna = friend("+380512000052", "Anna");
        MessagingActivity chat = newChat(main, "Anna");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        say(anna, "first");
        waitUntil(() -> shadowOf(notifications).size() == 1);
        // The first message makes one notification; clearing it lets the second check count from
        // zero.
        notifications.cancelAll();

        CheckBox mute = (CheckBox) openSettings(chat).findViewById(R.id.ch_notifications);
        // Checked means notifications are on, so the click mutes the chat.
        assertTrue(mute.isChecked());
        mute.performClick();
        long sent = say(anna, "second");
        // say returns the message's creation time, and the pointer wait ends once delivery reaches
        // it. Delivery is confirmed before counting, so zero notifications means muted rather than
        // not yet arrived.
        anna.await(Pointer.class, p -> p.delivered >= sent);
        settle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void inChatSettingsAPendingContactIsAddedThenBlockedAndUnblocked() throws Exception {
        MainNavigatorActivity main = signUp("512000061", "Ihor");
        Peer anna = new Peer(server, "+380512000062", "Anna").connect();
        AddContact add = new AddContact();
        add.contact = new ContactEntity();
        add.contact.userId = PreferenceHelper.getIdUser().id;
        // Anna adds Ihor as a contact before writing, so on his side she is a pending contact.
        anna.post(add);
        say(anna, "hi");
        MessagingActivity chat = openChat(main, "Anna");
        View settings = openSettings(chat);
        assertTrue(settings.findViewById(R.id.pending_block).isShown());
        assertTrue(settings.findViewById(R.id.mark_spam).isShown());

        settings.findViewById(R.id.add_to_contacts).performClick();
        // Adding her shows the settings' add-member button and hides the pending block.
        waitUntil(() -> settings.findViewById(R.id.add_user_button).isShown());
        assertFalse(settings.findViewById(R.id.pending_block).isShown());

        TextView block = (TextView) settings.findViewById(R.id.block_user_button);
        block.performClick();
        // Blocking needs a confirmation; the button text then switches to unblock, the blocked
        // status shows, and her messages get the you-blocked error.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> chat.getString(R.string.contact_unblock_contact).equals(block.getText().toString()));
        assertTrue(settings.findViewById(R.id.block_me_status).isShown());
        assertEquals(EnumConstants.ERROR_CODE_YOU_BLOCKED, refused(anna, "blocked"));

        // Unblocking needs no confirmation and hides the blocked status.
        block.performClick();
        waitUntil(() -> chat.getString(R.string.contact_block_contact).equals(block.getText().toString()));
        assertFalse(settings.findViewById(R.id.block_me_status).isShown());
    }

    @Test
    public void inChatSettingsASpamMarkThatFailsClosesItsProgress() throws Exception {
        MainNavigatorActivity main = signUp("512000071", "Ihor");
        Peer anna = new Peer(server, "+380512000072", "Anna").connect();
        say(anna, "hi");
        MessagingActivity chat = openChat(main, "Anna");
        TextView spam = (TextView) openSettings(chat).findViewById(R.id.mark_spam);
        // While this context is in place, requests under /api/v1/ get a 503 with no body; the
        // finally block removes it even if the wait fails.
        server.http().createContext("/api/v1/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        try {
            spam.performClick();
            // The spam action becomes enabled again once the failed request has finished.
            waitUntil(spam::isEnabled);
        } finally {
            server.http().removeContext("/api/v1/");
        }
        settle();
        // No progress dialog may stay open after the failure.
        assertFalse(dialogShown());
    }

    /** The friends picker, made again (as when the phone is turned), lists the friends again. */
    @Test
    public void theFriendsPickerMadeAgainListsTheFriendsAgain() throws Exception {
        signUp("512000073", "Ihor");
        friend("+380512000074", "Anna");
        ActivityController<CreateChatActivity> create = Robolectric.buildActivity(CreateChatActivity.class).setup();
        waitUntil(() -> row(create.get().findViewById(R.id.list_contacts), R.id.text_view_contact_name, "Anna") != null);
        // recreate destroys the picker and builds it again, and the same friend must show up in
        // the new list.
        create.recreate();
        waitUntil(() -> row(create.get().findViewById(R.id.list_contacts), R.id.text_view_contact_name, "Anna") != null);
    }

    // ---- helpers ----

    /** A Peer the app's user has added as a contact: a friend (status 2) in the app. */
    private Peer friend(String phone, String name) throws Exception {
        // connect() keeps the peer online, so it receives the room updates that roomPush reads.
        Peer peer = new Peer(server, phone, name).connect();
        final boolean[] done = new boolean[1];
        // Adds the contact through the app's own API caller, without any screen. An error never
        // sets done, so the wait below never sees success.
        ContactsCaller.addContact(RuntimeEnvironment.getApplication(), peer.user.id, new BaseCallerCallback() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void error(ErrorResp error) {
            }
        });
        waitUntil(() -> done[0]);
        return peer;
    }

    /** The chats list's button, the friends picked, done: the chat the app opens. */
    private static MessagingActivity newChat(MainNavigatorActivity main, String... names) throws Exception {
        click(main, R.id.fab_create_chat);
        CreateChatActivity create = next(main, CreateChatActivity.class);
        for (String name : names) {
            pick(create, R.id.list_contacts, name);
        }
        click(create, R.id.fab_done);
        MessagingActivity chat = next(create, MessagingActivity.class);
        // Done in the picker starts the chat and finishes the picker.
        assertTrue(create.isFinishing());
        return chat;
    }

    /** A group the peer creates with these members; its id. */
    private static String groupOf(Peer creator, String... members) throws Exception {
        Room room = new Room();
        room.room = new RoomEntity();
        room.room.topic = "";
        // The creator is not put into the members list here; in the tests above the creator then
        // acts as a member of the room.
        room.room.members = new ArrayList<>(Arrays.asList(members));
        room.room.admins = new ArrayList<>();
        return ((RoomResp) creator.post(room)).room.id;
    }

    /** The settings menu item of the chat; the settings screen over it. */
    private static View openSettings(MessagingActivity chat) throws Exception {
        shadowOf(chat).clickMenuItem(R.id.action_settings);
        settle();
        View settings = chat.findViewById(R.id.settings_container);
        // An empty container means the settings panel never opened.
        assertTrue(((ViewGroup) settings).getChildCount() > 0);
        return settings;
    }

    /** The settings' add button, the friends picked, done: the picker's result reaches the settings. */
    private static void addFriends(MessagingActivity chat, View addButton, String... names) throws Exception {
        addButton.performClick();
        PickContactActivity pick = next(chat, PickContactActivity.class);
        for (String name : names) {
            pick(pick, R.id.list_contacts, name);
        }
        click(pick, R.id.fab_done);
        assertTrue(pick.isFinishing());
        // The picker has finished, and finishInto hands its result back to the chat that started
        // it.
        finishInto(pick, chat);
    }

    /** Taps the row of the list that shows this name. */
    private static void pick(Activity activity, int listId, String name) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // An array, so the lambda can store the row it found for the click after the wait.
        final View[] row = new View[1];
        waitUntil(() -> (row[0] = row(list, R.id.text_view_contact_name, name)) != null);
        row[0].performClick();
        settle();
    }

    /** The row of a list under root (a RecyclerView, or the given layout itself) showing this text, or null. */
    private static View row(View root, int textId, String text) {
        // Depth-first search. Children of a RecyclerView or of the members container count as rows
        // and are matched by their label. Any other group is searched inside, and the first
        // matching row wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (root instanceof RecyclerView || root.getId() == R.id.members) {
                    View label = child.findViewById(textId);
                    if (label != null && showsText(label, text)) return child;
                } else {
                    View found = row(child, textId, text);
                    if (found != null) return found;
                }
            }
        }
        return null;
    }

    /** Both peers get the room with all three members. */
    private static void bothSeeTheGroupOfThree(String roomId, Peer anna, Peer borys) throws Exception {
        // Sets, so the member order in the update does not matter.
        HashSet<String> all = new HashSet<>(Arrays.asList(PreferenceHelper.getIdUser().id, anna.user.id, borys.user.id));
        for (Peer peer : new Peer[] {anna, borys}) {
            assertEquals(all, new HashSet<>(roomPush(peer, roomId, u -> true).room.members));
        }
    }

    /** Waits until the latest room update the server pushed to the peer for this room passes the check. */
    private static ChatUpdateEntity roomPush(Peer peer, String roomId, Predicate<ChatUpdateEntity> check) throws Exception {
        // Each poll rescans everything the peer has received, so a later push for the room
        // replaces an earlier one. Only the first update of each ChatUpdatesResp is read, and only
        // the latest one for the room is tested. An earlier update that passed and was later
        // replaced does not end the wait.
        ChatUpdateEntity[] latest = new ChatUpdateEntity[1];
        waitUntil(() -> {
            for (RosterObject push : peer.received) {
                if (push instanceof ChatUpdatesResp && roomId.equals(((ChatUpdatesResp) push).updates.get(0).feedId)) {
                    latest[0] = ((ChatUpdatesResp) push).updates.get(0);
                }
            }
            return latest[0] != null && check.test(latest[0]);
        });
        return latest[0];
    }

    /** A text message from the peer to the app's user; its time. */
    private static long say(Peer peer, String text) throws Exception {
        // The creation time of the message, used by callers to wait for its delivery.
        return ((MessageResp) peer.post(message(1, PreferenceHelper.getIdUser().id, 1, text))).message.created;
    }

    /** The code of the error the server answers the peer's message to the app's user with. */
    private static int refused(Peer peer, String text) throws Exception {
        // Casts the answer to ErrorResp, so an accepted message throws ClassCastException instead
        // of returning a code.
        return ((ErrorResp) peer.post(message(1, PreferenceHelper.getIdUser().id, 1, text))).code;
    }

    /** A small picture in the app's files, as the gallery hands one on. */
    private static String picture() throws Exception {
        // The file goes into the app's files directory as room.png, and its path is returned in
        // the form the avatar picker's "set" result takes.
        return blankPicture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "room.png"), 32).getPath();
    }
}
