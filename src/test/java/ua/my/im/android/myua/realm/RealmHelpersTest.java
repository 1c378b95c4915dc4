package ua.my.im.android.myua.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import io.realm.Realm;
import ua.my.im.android.myua.AppHarness;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.roster.ChatUpdateEntity;
import ua.my.im.android.myua.objects.roster.ChatUpdatesResp;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.ContactsResp;
import ua.my.im.android.myua.objects.roster.Message;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.MessageEntity;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.RoomEntity;
import ua.my.im.android.myua.objects.roster.UserEntity;

/** The app's storage helpers over the Realm stand-in. */
public class RealmHelpersTest extends AppHarness {

    private final MyUaApplication app = (MyUaApplication) RuntimeEnvironment.getApplication();

    @Test
    public void contactOfTheSameUserUnderANewIdReplacesTheOldOne() throws Exception {
        RealmContactHelper.addContacts(app, contacts(contact("phone-1", "u1", "Ivan")), null);
        RealmContactHelper.addContacts(app, contacts(contact("phone-2", "u1", "Ivan P.")), null);
        settle();
        Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(app));
        assertEquals(1, realm.where(ContactEntityRealm.class).equalTo("userId", "u1").findAll().size());
        ContactEntityRealm stored = realm.where(ContactEntityRealm.class).equalTo("userId", "u1").findFirst();
        assertEquals("phone-2", stored.getId());
        assertEquals("Ivan P.", stored.getName());
        realm.close();
    }

    @Test
    public void contactsWithoutIdOrNameAreAllKept() throws Exception {
        RealmContactHelper.addContacts(app, contacts(contact(null, "u7", null), contact(null, "u8", null)), null);
        settle();
        Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(app));
        assertEquals(1, realm.where(ContactEntityRealm.class).equalTo("userId", "u7").findAll().size());
        assertEquals(1, realm.where(ContactEntityRealm.class).equalTo("userId", "u8").findAll().size());
        realm.close();
    }

    @Test
    public void pointerMovesTheDeliveredAndSeenMarksOfMyMessages() throws Exception {
        UserEntity me = new UserEntity();
        me.id = "me";
        PreferenceHelper.setIdUser(me);
        RealmMessageHelper.addMessages(app, new ArrayList<>(Arrays.asList(message("m1", 100), message("m2", 200),
                message("m3", 300))), "peer", null);
        RealmMessageHelper.updateMessagePointers(app, pointer(100, 200), null);
        RealmMessageHelper.updateMessagePointers(app, pointer(200, 300), null);
        settle();
        Realm realm = Realm.getInstance(MyUaRealmHelper.getMessagesConfiguration(app));
        MessageRealm m1 = realm.where(MessageRealm.class).equalTo("id", "m1").findFirst();
        MessageRealm m2 = realm.where(MessageRealm.class).equalTo("id", "m2").findFirst();
        MessageRealm m3 = realm.where(MessageRealm.class).equalTo("id", "m3").findFirst();
        assertFalse(m1.isSeen() || m1.isDelivered());
        assertTrue(m2.isSeen());
        assertFalse(m2.isDelivered());
        assertTrue(m3.isDelivered());
        realm.close();
    }

    @Test
    public void roomUpdatesKeepOneChatUpdatePerFeed() throws Exception {
        RealmRoomHelper.addOrUpdateRooms(app, updates(room("r1", "Friends")), updated -> { });
        RealmRoomHelper.addOrUpdateRooms(app, updates(room("r1", "Best friends")), updated -> { });
        settle();
        Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(app));
        assertEquals(1, realm.where(ChatUpdateRealm.class).equalTo("feedId", "r1").findAll().size());
        assertEquals("Best friends", realm.where(ChatUpdateRealm.class).equalTo("feedId", "r1").findFirst()
                .getRoom().getTopic());
        realm.close();
    }

    @Test
    public void messagesWithoutMediaAreStoredByEveryPreview() throws Exception {
        RealmMessageHelper.addMessagePreview(app, withoutMedia("text"), "peer", null, id -> { });
        RealmMessageHelper.addMessagePreview(app, withoutMedia("text-with-file"), "peer", "/sdcard/a.jpg", id -> { });
        RealmMessageHelper.addMediaMessagePreview(app, withoutMedia("picture"), "peer", "/sdcard/b.jpg", id -> { });
        settle();
        Realm realm = Realm.getInstance(MyUaRealmHelper.getMessagesConfiguration(app));
        for (String id : Arrays.asList("text", "text-with-file", "picture")) {
            assertEquals(0, realm.where(MessageRealm.class).equalTo("id", id).findFirst().getMedia().size());
        }
        realm.close();
    }

    @Test
    public void roomArrivingForAStoredFeedWithoutOneIsStored() throws Exception {
        ChatUpdateEntity dialog = room("r2", "Friends");
        dialog.room = null;
        RealmRoomHelper.addOrUpdateRooms(app, updates(dialog), updated -> { });
        RealmRoomHelper.addOrUpdateRooms(app, updates(room("r2", "Friends")), updated -> { });
        settle();
        Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(app));
        assertEquals("Friends", realm.where(ChatUpdateRealm.class).equalTo("feedId", "r2").findFirst()
                .getRoom().getTopic());
        realm.close();
    }

    @Test
    public void messageForAFeedNotStoredReportsOnlyFailure() throws Exception {
        MessageReceived received = new MessageReceived();
        received.feedId = "nowhere";
        received.message = message("m1", 100);
        ArrayList<Boolean> reports = new ArrayList<>();
        RealmRoomHelper.updateRoomData(app, received, reports::add);
        settle();
        assertEquals(Arrays.asList(false), reports);
    }

    private static Message withoutMedia(String id) {
        Message message = message(1, "peer", 1, id);
        message.message.id = id;
        message.message.media = null;
        return message;
    }

    private static ContactEntity contact(String id, String userId, String name) {
        ContactEntity contact = new ContactEntity();
        contact.id = id;
        contact.userId = userId;
        contact.name = name;
        contact.status = 2;
        contact.profileType = 1;
        return contact;
    }

    private static ContactsResp contacts(ContactEntity... contacts) {
        ContactsResp resp = new ContactsResp();
        resp.contacts = new ArrayList<>(Arrays.asList(contacts));
        return resp;
    }

    private static MessageEntity message(String id, long created) {
        MessageEntity message = new MessageEntity();
        message.id = id;
        message.created = created;
        message.origin = "me";
        message.recipient = "peer";
        message.type = 1;
        message.kind = 1;
        message.payload = id;
        message.media = new ArrayList<>();
        message.geo = new ArrayList<>();
        return message;
    }

    private static Pointer pointer(long seen, long delivered) {
        Pointer pointer = new Pointer();
        pointer.feedType = 1;
        pointer.feedId = "peer";
        pointer.seen = seen;
        pointer.delivered = delivered;
        return pointer;
    }

    private static ChatUpdatesResp updates(ChatUpdateEntity update) {
        ChatUpdatesResp resp = new ChatUpdatesResp();
        resp.updates = new ArrayList<>(Arrays.asList(update));
        return resp;
    }

    private static ChatUpdateEntity room(String id, String topic) {
        ChatUpdateEntity update = new ChatUpdateEntity();
        update.feedType = 2;
        update.feedId = id;
        update.room = new RoomEntity();
        update.room.id = id;
        update.room.topic = topic;
        update.room.members = new ArrayList<>(Arrays.asList("me", "u1"));
        update.room.admins = new ArrayList<>(Arrays.asList("me"));
        update.room.deleted = false;
        return update;
    }
}
