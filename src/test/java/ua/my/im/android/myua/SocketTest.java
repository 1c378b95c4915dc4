/*
 * Checks MyUaApplication's request and reply plumbing over its socket. Requests go through
 * sendClientTuple with a ref and a RosterCallback, and that callback must get the reply carrying
 * the same ref, an error when the server refuses, or a timeout error when nothing answers. A Peer,
 * a second user with its own socket, sends pushes that the app must turn into EventBus events,
 * which a registered Events subscriber collects. Replies and Events only record what arrives, so
 * the tests can poll and assert on it.
 */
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
import ua.my.im.android.myua.objects.roster.StarVenue;
import ua.my.im.android.myua.objects.roster.StarredVenues;
import ua.my.im.android.myua.objects.roster.StarredVenuesResp;
import ua.my.im.android.myua.websocket.RosterCallback;

/** MyUaApplication's socket to the server, its replies by ref and its pushes. */
public class SocketTest extends AppHarness {

    @Test
    public void eachRequestGetsTheReplyWithItsRef() throws Exception {
        signUp("510000101", "Bohdan");
        MyUaApplication app = app();
        ChatUpdates chats = new ChatUpdates();
        // Each request takes its own ref from getRef. Both are sent before either reply is
        // awaited, so the test checks matching by ref, not by order.
        chats.ref = app.getRef();
        chats.syncTime = 1;
        StarredVenues venues = new StarredVenues();
        venues.ref = app.getRef();
        Replies chatsReply = new Replies();
        Replies venuesReply = new Replies();
        // The ref is passed separately from the encoded bytes and must equal the one set on the
        // request.
        send(chats, chats.ref, chatsReply);
        send(venues, venues.ref, venuesReply);
        // Each callback must get exactly one reply.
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
        // An unknown venue id gets refused with ERROR_CODE_DATA_NOT_VALID, as asserted below.
        star.id = "no-such-venue";
        Replies refused = new Replies();
        send(star, star.ref, refused);
        waitUntil(() -> refused.errors.size() == 1);
        // A refusal reaches error with the server's code, never success.
        assertEquals(EnumConstants.ERROR_CODE_DATA_NOT_VALID, refused.errors.get(0).code);

        Replies unanswered = new Replies();
        // A typing notice sent to oneself gets no reply, so its callback can only be reached by
        // the timeout.
        send(typing(PreferenceHelper.getIdUser().id, PreferenceHelper.getIdUser().id), app.getRef(), unanswered);
        // After the queued work has run, no error has come yet.
        settle();
        assertTrue(unanswered.errors.isEmpty());
        // Moving the main looper's clock 31 s ahead must fire the timeout exactly once, with
        // ERROR_CODE_SOCKET_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, unanswered.errors.size());
        assertEquals(EnumConstants.ERROR_CODE_SOCKET_TIMEOUT, unanswered.errors.get(0).code);
        // Neither request ever reached success.
        assertTrue(refused.got.isEmpty() && unanswered.got.isEmpty());
    }

    @Test
    public void pushesFromAnotherUserBecomeTheirEvents() throws Exception {
        signUp("510000103", "Bohdan");
        String me = PreferenceHelper.getIdUser().id;
        // The Peer constructor registers its own phone with the server's SMS code and names its
        // main profile; connect then opens its socket.
        Peer andriy = new Peer(server, "+380510000104", "Andriy").connect();
        Events events = new Events();
        // Registered before the peer sends anything, so no push is missed.
        EventBus.getDefault().register(events);

        // Two of the pushes go over the peer's socket and the message over its HTTP post, all
        // addressed to this user.
        andriy.send(typing(me, andriy.user.id));
        andriy.post(message(1, me, 1, "Pryvit"));
        andriy.send(pointer(me, 0, 1));
        // Events subscribes to exactly these three types, so a count of 3 means each push arrived
        // once.
        waitUntil(() -> events.got.size() == 3);

        // A push from another user carries the sender's id as its feed id.
        assertEquals(andriy.user.id, events.one(TypingEvent.class).getTyping().feedId);
        assertEquals("Pryvit", events.one(MessageReceivedEvent.class).getMessageReceived().message.payload);
        assertEquals(andriy.user.id, events.one(PointerEvent.class).getPointer().feedId);
    }

    private static MyUaApplication app() {
        return (MyUaApplication) RuntimeEnvironment.getApplication();
    }

    /** Sends the request on the app's socket; what answers it reaches replies. */
    private static void send(RosterObject request, int ref, Replies replies) {
        // The same ref given here must be the one on the request; otherwise the reply cannot reach
        // replies.
        app().sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(request), ref, false, replies);
    }

    /** Keeps what reaches a request's callback. */
    private static class Replies extends RosterCallback<RosterObject> {
        /**
         * Replies in arrival order; the tests read index 0 after polling for size 1.
         */
        final List<RosterObject> got = new ArrayList<>();
        final List<ErrorResp> errors = new ArrayList<>();

        @Override
        public void success(RosterObject object) {
            got.add(object);
        }

        @Override
        public void error(ErrorResp error) {
            // The base class's own error handling still runs before the error is recorded.
            super.error(error);
            errors.add(error);
        }
    }

    /** Keeps the push events the bus hands out. */
    public static class Events {
        /**
         * A copy-on-write list lets one() and the size polls iterate while deliveries add to it.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        <E> E one(Class<E> type) {
            // Returns the first event of the type, so the earliest wins if several arrive.
            for (Object event : got) {
                if (type.isInstance(event)) return type.cast(event);
            }
            throw new AssertionError("no " + type.getSimpleName());
        }

        /**
         * EventBus finds these handlers by the onEventMainThread name and calls them on the main
         * thread, one per push type.
         */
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
