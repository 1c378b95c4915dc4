package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import ua.my.im.android.myua.events.MessageReceivedEvent;
import ua.my.im.android.myua.events.PointerEvent;
import ua.my.im.android.myua.events.TypingEvent;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ChatUpdates;
import ua.my.im.android.myua.objects.roster.ChatUpdatesResp;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.Message;
import ua.my.im.android.myua.objects.roster.MessageEntity;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.StarVenue;
import ua.my.im.android.myua.objects.roster.StarredVenues;
import ua.my.im.android.myua.objects.roster.StarredVenuesResp;
import ua.my.im.android.myua.objects.roster.Typing;
import ua.my.im.android.myua.websocket.RosterCallback;

/** Issue 6: MyUaApplication's socket to the server, its replies by ref and its pushes. */
public class SocketTest extends AppHarness {

    @Test
    public void eachRequestGetsTheReplyWithItsRef() throws Exception {
        signUp("510000101", "Bohdan");
        MyUaApplication app = app();
        ChatUpdates chats = new ChatUpdates();
        chats.ref = app.getRef();
        chats.syncTime = 1;
        StarredVenues venues = new StarredVenues();
        venues.ref = app.getRef();
        Replies chatsReply = new Replies();
        Replies venuesReply = new Replies();
        app.sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(chats), chats.ref, false, chatsReply);
        app.sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(venues), venues.ref, false, venuesReply);
        waitUntil(() -> chatsReply.got.size() == 1 && venuesReply.got.size() == 1);

        assertTrue(chatsReply.got.get(0) instanceof ChatUpdatesResp);
        assertEquals(chats.ref, ((ChatUpdatesResp) chatsReply.got.get(0)).ref);
        assertTrue(venuesReply.got.get(0) instanceof StarredVenuesResp);
        assertEquals(venues.ref, ((StarredVenuesResp) venuesReply.got.get(0)).ref);
    }

    @Test
    public void aRefusalAndNoAnswerInTimeReachError() throws Exception {
        signUp("510000102", "Bohdan");
        MyUaApplication app = app();
        StarVenue star = new StarVenue();
        star.ref = app.getRef();
        star.id = "no-such-venue";
        Replies refused = new Replies();
        app.sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(star), star.ref, false, refused);
        waitUntil(() -> refused.errors.size() == 1);
        assertEquals(EnumConstants.ERROR_CODE_DATA_NOT_VALID, refused.errors.get(0).code);

        Typing typing = new Typing();
        typing.feedId = PreferenceHelper.getIdUser().id;
        typing.feedType = 1;
        typing.userId = PreferenceHelper.getIdUser().id;
        Replies unanswered = new Replies();
        app.sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(typing), app.getRef(), false, unanswered);
        settle();
        assertTrue(unanswered.errors.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, unanswered.errors.size());
        assertEquals(EnumConstants.ERROR_CODE_SOCKET_TIMEOUT, unanswered.errors.get(0).code);
        assertTrue(refused.got.isEmpty() && unanswered.got.isEmpty());
    }

    @Test
    public void pushesFromAnotherUserBecomeTheirEvents() throws Exception {
        signUp("510000103", "Bohdan");
        String me = PreferenceHelper.getIdUser().id;
        Peer andriy = new Peer(server, "+380510000104", "Andriy").connect();
        Events events = new Events();
        EventBus.getDefault().register(events);

        Typing typing = new Typing();
        typing.feedId = me;
        typing.feedType = 1;
        typing.userId = andriy.user.id;
        andriy.send(typing);
        Message message = new Message();
        message.ref = 1;
        message.feedType = 1;
        message.feedId = me;
        message.message = new MessageEntity();
        message.message.kind = 1;
        message.message.payload = "Pryvit";
        message.message.media = new ArrayList<>();
        message.message.geo = new ArrayList<>();
        andriy.post(message);
        Pointer seen = new Pointer();
        seen.ref = 2;
        seen.feedType = 1;
        seen.feedId = me;
        seen.seen = 1;
        andriy.send(seen);
        waitUntil(() -> events.got.size() == 3);

        assertEquals(andriy.user.id, events.one(TypingEvent.class).getTyping().feedId);
        assertEquals("Pryvit", events.one(MessageReceivedEvent.class).getMessageReceived().message.payload);
        assertEquals(andriy.user.id, events.one(PointerEvent.class).getPointer().feedId);
    }

    private static MyUaApplication app() {
        return (MyUaApplication) RuntimeEnvironment.getApplication();
    }

    /** Keeps what reaches a request's callback. */
    private static class Replies extends RosterCallback<RosterObject> {
        final List<RosterObject> got = new ArrayList<>();
        final List<ErrorResp> errors = new ArrayList<>();

        @Override
        public void success(RosterObject object) {
            got.add(object);
        }

        @Override
        public void error(ErrorResp error) {
            super.error(error);
            errors.add(error);
        }
    }

    /** Keeps the push events the bus hands out. */
    public static class Events {
        final List<Object> got = new CopyOnWriteArrayList<>();

        <E> E one(Class<E> type) {
            for (Object event : got) {
                if (type.isInstance(event)) return type.cast(event);
            }
            throw new AssertionError("no " + type.getSimpleName());
        }

        public void onEventMainThread(TypingEvent event) {
            got.add(event);
        }

        public void onEventMainThread(MessageReceivedEvent event) {
            got.add(event);
        }

        public void onEventMainThread(PointerEvent event) {
            got.add(event);
        }
    }
}
