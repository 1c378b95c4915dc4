/*
 * Runs chat-list and group-room operations against the server and mirrors the results into the
 * local Realm room store. Each operation serializes a request with RosterObjectHydrator and sends
 * it through application.sendClientTuple keyed by its ref; group creation goes over the HTTP IM
 * endpoint instead. The response is written through RealmRoomHelper, and only that helper's
 * completion notifies the caller's callback or posts EventBus events. Fetching chat updates also
 * records the server clock offset and sends delivery pointers for new messages from other users.
 */
package ua.my.im.android.myua.api.callers;

import android.support.annotation.NonNull;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.events.MessageSentEvent;
import ua.my.im.android.myua.events.UpdateChatUpdatesEvent;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.roster.AddToRoom;
import ua.my.im.android.myua.objects.roster.AddToRoomResp;
import ua.my.im.android.myua.objects.roster.ChangeRoomPicture;
import ua.my.im.android.myua.objects.roster.ChangeRoomPictureResp;
import ua.my.im.android.myua.objects.roster.ChangeRoomTopic;
import ua.my.im.android.myua.objects.roster.ChangeRoomTopicResp;
import ua.my.im.android.myua.objects.roster.ChatUpdateEntity;
import ua.my.im.android.myua.objects.roster.ChatUpdates;
import ua.my.im.android.myua.objects.roster.ChatUpdatesResp;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.KickFromRoom;
import ua.my.im.android.myua.objects.roster.KickFromRoomResp;
import ua.my.im.android.myua.objects.roster.MessageEntity;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.PointerResp;
import ua.my.im.android.myua.objects.roster.QuitFromRoom;
import ua.my.im.android.myua.objects.roster.QuitFromRoomResp;
import ua.my.im.android.myua.objects.roster.Room;
import ua.my.im.android.myua.objects.roster.RoomResp;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.realm.RealmRoomHelper;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;
import ua.my.im.android.myua.screens.listeners.RoomChangedCallback;
import ua.my.im.android.myua.websocket.RosterCallback;

public class ChatUpdatesCaller extends CallerBase {

    /**
     * Shared path for both update fetches. bySocket is passed to sendClientTuple unchanged, and
     * the request's ref ties the reply to this callback.
     */
    public static void getChatUpdates(@NonNull final MyUaApplication application, ChatUpdates chatUpdates,
                                      final BaseCallerCallback callback, boolean bySocket) {

        byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject(chatUpdates);
        application.sendClientTuple(bytes, chatUpdates.ref, bySocket, new RosterCallback<ChatUpdatesResp>() {

            @Override
            public void success(final ChatUpdatesResp cuResp) {

                // Stores local minus server time: local 10,500 and serverTime 10,000 give 500, and
                // a positive value means the device clock is ahead.
                PreferenceHelper.setTimestampDiff(System.currentTimeMillis() - cuResp.serverTime);

                // Everything after the store update waits for it. Caller success, the
                // UpdateChatUpdatesEvent and delivery receipts all run in this completion,
                // whatever its success flag.
                RealmRoomHelper.addOrUpdateRooms(application.getBaseContext(), cuResp, new ObjectsUpdatedCallback() {
                    @Override
                    public void objectsUpdated(boolean success) {
                        if (callback != null) {
                            callback.success();
                        }
                        EventBus.getDefault().post(new UpdateChatUpdatesEvent());
                        deliver(cuResp, application);
                    }
                });
            }

            @Override
            public void error(ErrorResp errorResp) {
                // Base handling runs first; the caller is told only when both the error and the
                // callback are non-null.
                super.error(errorResp);
                if (errorResp != null && callback != null) {
                    callback.error(errorResp);
                }
            }
        });
    }

    /**
     * Sends a delivered pointer for each feed whose latest message is from someone else and newer
     * than the last acknowledged one. With stored delivered 100, top.created 150 sends 150, while
     * top.created 100 sends nothing. The system feed and messages from the user's own or public
     * identity are skipped.
     */
    public static void deliver(ChatUpdatesResp resp, MyUaApplication application) {
        for (ChatUpdateEntity cue : resp.updates) {
            // feedId and top.origin are dereferenced, so updates with a top must carry both.
            // getPublicUser is checked for null because it may be absent.
            if (cue.top != null
                    && !cue.feedId.equals(ApiConstants.SYSTEM_USER_ID)
                    && !cue.top.origin.equals(PreferenceHelper.getIdUser().id)
                    && (PreferenceHelper.getPublicUser() == null || !cue.top.origin.equals(PreferenceHelper.getPublicUser().id))
                    && cue.top.created > PreferenceHelper.getDeliveredForRoom(cue.feedId)) {
                sendDelivered(application, cue.top.created, cue.feedType, cue.feedId);
            }
        }
    }


    /**
     * Fetches updates for all feeds since syncTime, with bySocket false.
     */
    public static void getAllChatUpdates(@NonNull MyUaApplication application, long syncTime,
                                         final BaseCallerCallback callback) {
        ChatUpdates cu = new ChatUpdates();
        cu.ref = application.getRef();
        cu.syncTime = syncTime;
        getChatUpdates(application, cu, callback, false);
    }

    /**
     * Fetches one feed: feedId and feedType narrow the request, and last is sent as its syncTime.
     */
    public static void getChatUpdateById(@NonNull MyUaApplication application, String feedId,
                                         int feedType, int last, final BaseCallerCallback callback) {
        ChatUpdates cu = new ChatUpdates();
        cu.feedId = feedId;
        cu.feedType = feedType;

        cu.ref = application.getRef();
        cu.syncTime = last;
        getChatUpdates(application, cu, callback, false);
    }

    /**
     * Sends the pointer on a new thread and records the time only on success. A failed send leaves
     * the older value, so the next deliver pass sends it again.
     */
    public static void sendDelivered(@NonNull final MyUaApplication application, final long time, final int type, final String roomId) {

        final Pointer pointer = new Pointer();
        pointer.ref = application.getRef();
        pointer.feedType = type;
        pointer.feedId = roomId;
        pointer.delivered = time;

        new Thread(new Runnable() {
            @Override
            public void run() {

                byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject(pointer);
                // No error override here, so failures get only the base class error handling.
                application.sendClientTuple(bytes, pointer.ref, false, new RosterCallback<PointerResp>() {

                    @Override
                    public void success(PointerResp object) {
                        PreferenceHelper.setDeliveredForRoom(roomId, time);
                    }
                });
            }
        }).start();
    }

    /**
     * Refreshes the chat-list entry after a message. A known room gets its top replaced locally
     * and an UpdateChatUpdatesEvent. An unknown room is fetched from the server with syncTime 1,
     * and a MessageSentEvent follows success; fetch errors are ignored.
     */
    public static void updateChatUpdateTop(MyUaApplication context, String roomId,
                                           int feedType, MessageEntity message) {
        Realm realmRoom = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(context));
        ChatUpdateRealm chatUpdate = realmRoom.where(ChatUpdateRealm.class)
                .equalTo("feedId", roomId).findFirst();
        // The Realm is closed right after the lookup; chatUpdate is used afterwards only for the
        // null check.
        realmRoom.close();
        if (chatUpdate != null) {
            RealmRoomHelper.updateTopForRoom(context, message, roomId, feedType, new ObjectsUpdatedCallback() {
                @Override
                public void objectsUpdated(boolean success) {
                    EventBus.getDefault().post(new UpdateChatUpdatesEvent());
                }
            });
        } else {
            ChatUpdatesCaller.getChatUpdateById(context, roomId, feedType, 1,
                    new BaseCallerCallback() {
                        @Override
                        public void error(ErrorResp error) {

                        }

                        @Override
                        public void success() {
                            EventBus.getDefault().post(new MessageSentEvent());
                        }
                    });
        }
    }

    /**
     * Creates a room over HTTP with the auth token rather than through sendClientTuple.
     * onCompleted is not posted to any Handler, so the store write and callback.created run on
     * whichever thread the client invokes it.
     */
    public static void createGroup(final MyUaApplication context, Room room, final RoomChangedCallback callback) {
        byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject(room);
        MyUaApi.sendIMRequestWithToken(bytes, new AsyncHttpClient.RequestCallbackBase<RoomResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final RoomResp result) {
                // Any exception, non-200 status or null result becomes an error, so result.room is
                // read only after this check passes.
                ErrorResp errorResp = CallerBase.checkForErrors(e, source, result);
                if (errorResp != null) {
                    if (callback != null) {
                        callback.error(errorResp);
                    }
                } else {
                    RealmRoomHelper.createRoom(context, result.room, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            if (callback != null) {
                                callback.created(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same shape as the other room edits: send via sendClientTuple, write resp.room to the store,
     * then report through created. Errors go straight to the callback without the base error
     * handling.
     */
    public static void updateGroupAvatar(final MyUaApplication context, ChangeRoomPicture request, final RoomChangedCallback callback) {
        byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject(request);
        context.sendClientTuple(bytes, request.ref, false, new RosterCallback<ChangeRoomPictureResp>() {
            @Override
            public void success(final ChangeRoomPictureResp resp) {
                RealmRoomHelper.updateRoom(context, resp.room, new ObjectsUpdatedCallback() {
                    @Override
                    public void objectsUpdated(boolean success) {
                        if (callback != null) {
                            callback.created(resp);
                        }
                    }
                });
            }

            @Override
            public void error(ErrorResp error) {
                if (callback != null) {
                    callback.error(error);
                }
            }
        });
    }

    /**
     * Topic changes follow the avatar flow, replacing the stored room with resp.room before
     * created is called.
     */
    public static void updateGroupTopic(final MyUaApplication context, ChangeRoomTopic request, final RoomChangedCallback callback) {
        byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject(request);
        context.sendClientTuple(bytes, request.ref, false, new RosterCallback<ChangeRoomTopicResp>() {
            @Override
            public void success(final ChangeRoomTopicResp resp) {
                RealmRoomHelper.updateRoom(context, resp.room, new ObjectsUpdatedCallback() {
                    @Override
                    public void objectsUpdated(boolean success) {
                        if (callback != null) {
                            callback.created(resp);
                        }
                    }
                });
            }

            @Override
            public void error(ErrorResp error) {
                if (callback != null) {
                    callback.error(error);
                }
            }
        });
    }

    /**
     * The room returned after adding members replaces the stored one before created is called.
     */
    public static void addMembersToGroup(final MyUaApplication context, AddToRoom request, final RoomChangedCallback callback) {
        byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject(request);
        context.sendClientTuple(bytes, request.ref, false, new RosterCallback<AddToRoomResp>() {
            @Override
            public void success(final AddToRoomResp resp) {
                RealmRoomHelper.updateRoom(context, resp.room, new ObjectsUpdatedCallback() {
                    @Override
                    public void objectsUpdated(boolean success) {
                        if (callback != null) {
                            callback.created(resp);
                        }
                    }
                });
            }

            @Override
            public void error(ErrorResp errorResp) {
                if (callback != null) {
                    callback.error(errorResp);
                }
            }
        });
    }

    /**
     * The room to mark deleted comes from the request's roomId, not from the response, which is
     * only passed on to created.
     */
    public static void quitGroup(final MyUaApplication context, final QuitFromRoom quit, final RoomChangedCallback callback) {
        byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject(quit);
        context.sendClientTuple(bytes, quit.ref, false, new RosterCallback<QuitFromRoomResp>() {
            @Override
            public void success(final QuitFromRoomResp resp) {
                RealmRoomHelper.markGroupDeleted(context, quit.roomId, new ObjectsUpdatedCallback() {
                    @Override
                    public void objectsUpdated(boolean success) {
                        if (callback != null) {
                            callback.created(resp);
                        }
                    }
                });
            }

            @Override
            public void error(ErrorResp errorResp) {
                if (callback != null) {
                    callback.error(errorResp);
                }
            }
        });
    }

    /**
     * The room in the response replaces the stored one before the caller hears of it.
     */
    public static void kickFromRoom(final MyUaApplication context, KickFromRoom kickFromRoom, final RoomChangedCallback callback) {
        byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject(kickFromRoom);
        context.sendClientTuple(bytes, kickFromRoom.ref, false, new RosterCallback<KickFromRoomResp>() {
            @Override
            public void success(final KickFromRoomResp resp) {
                RealmRoomHelper.updateRoom(context, resp.room, new ObjectsUpdatedCallback() {
                    @Override
                    public void objectsUpdated(boolean success) {
                        if (callback != null) {
                            callback.created(resp);
                        }
                    }
                });
            }

            @Override
            public void error(ErrorResp errorResp) {
                if (callback != null) {
                    callback.error(errorResp);
                }
            }
        });
    }
}
