/*
 * Keeps one WebSocket to the IM server for the stored auth token and routes traffic both ways.
 * send queues bytes on the main thread and calls open, which starts a connection when none fits
 * the current token; onCompleted then stores the socket and flushes the queue. Incoming frames are
 * decoded on the socket library's thread and handed to dispatch on the main thread. dispatch turns
 * pushes into EventBus events and hands replies to their RosterCallback, or a timeout error goes
 * there after 30 seconds.
 */
package ua.my.im.android.myua.websocket;

import android.os.Handler;
import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.events.MessageReceivedEvent;
import ua.my.im.android.myua.events.PointerEvent;
import ua.my.im.android.myua.events.SessionExpiredEvent;
import ua.my.im.android.myua.events.TypingEvent;
import ua.my.im.android.myua.events.UpdateChatUpdatesEvent;
import ua.my.im.android.myua.events.UserAuthenticatedOnWSEvent;
import ua.my.im.android.myua.events.VenueUpdateEvent;
import ua.my.im.android.myua.helpers.MessageReceivedNotification;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.AuthResp;
import ua.my.im.android.myua.objects.roster.ChatUpdateEntity;
import ua.my.im.android.myua.objects.roster.ChatUpdatesResp;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.Typing;
import ua.my.im.android.myua.objects.roster.VenueUpdate;
import ua.my.im.android.myua.realm.RealmMessageHelper;
import ua.my.im.android.myua.realm.RealmRoomHelper;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;

/**
 * The IM WebSocket, opened with the stored token. One record per binary frame. Replies go to the
 * callback waiting under their ref, everything else is a push. Socket state, replies and pushes
 * are all handled on the main thread.
 */
public class SocketConnection implements AsyncHttpClient.WebSocketConnectCallback {

    private static final String TAG = ApiConstants.TAG_WS;
    /**
     * Milliseconds from the call of send with a ref until an unanswered callback gets a timeout
     * error; the clock starts before the bytes even leave the queue.
     */
    private static final long TIMEOUT = 30000;

    private final MyUaApplication app;
    private final Handler handler;
    /**
     * put runs on whichever thread calls send with a ref, while removal runs on the main thread in
     * dispatch or the timeout.
     */
    private final Map<Integer, RosterCallback> callbacks = new ConcurrentHashMap<>();
    // Main thread only.
    private final List<byte[]> queue = new ArrayList<>();
    private WebSocket webSocket;
    /**
     * The token the current socket or attempt was opened with; open compares it with the stored
     * one.
     */
    private String token;
    /**
     * True from the websocket request in open until onCompleted's runnable runs, so open never
     * starts a second attempt meanwhile.
     */
    private boolean connecting;

    public SocketConnection(MyUaApplication app) {
        this.app = app;
        handler = new Handler(app.getMainLooper());
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    /**
     * Bytes sent before the socket is open wait in the queue and go out once it connects.
     */
    public void send(final byte[] bytes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Queue, then open, then flush: with an open socket the bytes go out now;
                // otherwise they wait for the flush in onCompleted.
                queue.add(bytes);
                open();
                flush();
            }
        });
    }

    public void send(byte[] bytes, final int ref, final RosterCallback callback) {
        // Registered before the bytes are queued, so even a fast reply finds it. Reusing a ref
        // that still waits replaces the earlier callback, which then gets neither reply nor
        // timeout.
        callbacks.put(ref, callback);
        send(bytes);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The two-argument remove only fires if this exact callback still waits: if a
                // reply for ref 7 arrived after 5 s, dispatch already removed it and nothing
                // happens at 30 s.
                if (callbacks.remove(ref, callback)) {
                    ErrorResp timeout = new ErrorResp();
                    timeout.ref = ref;
                    timeout.code = EnumConstants.ERROR_CODE_SOCKET_TIMEOUT;
                    callback.error(timeout);
                }
            }
        }, TIMEOUT);
    }

    /**
     * Does nothing without a token, while connecting, or when open with the stored token; a
     * socket opened with an older token is replaced.
     */
    private void open() {
        String stored = PreferenceHelper.getAuthToken();
        // && binds first: a socket open with token A is kept while A is stored, but once B is
        // stored the check fails and the A socket is replaced.
        if (stored == null || connecting || webSocket != null && stored.equals(token)) {
            return;
        }
        if (webSocket != null) {
            // The old socket's closed callback runs later and, finding webSocket no longer equal
            // to it, leaves the new socket alone.
            webSocket.close();
            webSocket = null;
        }
        token = stored;
        connecting = true;
        AsyncHttpClient.getDefaultInstance().websocket(ApiConstants.WS_URL_DEV + stored, null, this);
    }

    /**
     * Sends in queue order and clears only when a socket exists, so bytes survive a failed
     * connection until a later open succeeds.
     */
    private void flush() {
        if (webSocket != null) {
            for (byte[] bytes : queue) {
                webSocket.send(bytes);
            }
            queue.clear();
        }
    }

    @Override
    public void onCompleted(final Exception ex, final WebSocket ws) {
        if (ws != null) {
            ws.setDataCallback(new DataCallback() {
                @Override
                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                    // Runs on the socket library's thread; frames that decode to null are dropped
                    // and the rest go to dispatch on the main thread.
                    final RosterObject object = RosterObjectHydrator.generateClassFromByteArray(bb.getAllByteArray());
                    if (object != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatch(object);
                            }
                        });
                    }
                }
            });
            ws.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only clears the field if it still holds this socket, not one opened
                            // since.
                            if (webSocket == ws) {
                                webSocket = null;
                            }
                        }
                    });
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On failure webSocket becomes null and the queue stays; connecting is cleared so
                // the next connect or send can call open again.
                connecting = false;
                if (ex != null) {
                    Log.w(TAG, "cannot connect: " + ex);
                }
                webSocket = ws;
                flush();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void dispatch(RosterObject object) {
        // The helpers below queue their Realm work on the main thread, so the events are queued
        // after it: subscribers then read the stored message and pointers.
        if (object instanceof MessageReceived) {
            MessageReceivedNotification.showPushNotification((MessageReceived) object, app);
            post(new MessageReceivedEvent((MessageReceived) object));
        } else if (object instanceof Pointer) {
            RealmMessageHelper.updateMessagePointers(app, (Pointer) object, null);
            post(new PointerEvent((Pointer) object));
        } else if (object instanceof Typing) {
            post(new TypingEvent((Typing) object));
        } else if (object instanceof VenueUpdate) {
            post(new VenueUpdateEvent((VenueUpdate) object));
        } else if (object instanceof AuthResp) {
            post(new UserAuthenticatedOnWSEvent());
        } else if (object instanceof ChatUpdatesResp && object.ref == 0) {
            // A room change made by another member: stored as a ChatUpdates reply is, then as my
            // own room changes are, which marks a room I was removed from read-only.
            RealmRoomHelper.addOrUpdateRooms(app, (ChatUpdatesResp) object, new ObjectsUpdatedCallback() {
                @Override
                public void objectsUpdated(boolean success) {
                    EventBus.getDefault().post(new UpdateChatUpdatesEvent());
                }
            });
            for (ChatUpdateEntity update : ((ChatUpdatesResp) object).updates) {
                RealmRoomHelper.updateRoom(app, update.room, null);
            }
        } else {
            // Taking the callback out makes the pending timeout in send find nothing; a reply
            // after the timeout finds no callback and is dropped.
            RosterCallback callback = object.hasRef ? callbacks.remove(object.ref) : null;
            if (object instanceof ErrorResp) {
                // Raised even when no callback waits for this error.
                if (((ErrorResp) object).code == EnumConstants.ERROR_CODE_TOKEN_NOT_FOUND) {
                    post(new SessionExpiredEvent());
                }
                if (callback != null) {
                    callback.error((ErrorResp) object);
                }
            } else if (callback != null) {
                callback.success(object);
            }
        }
    }

    /**
     * Each event is delivered on a later turn of the main looper, never inside dispatch itself.
     */
    private void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }
}
