/*
 * Writes the chat list (ChatUpdateRealm records keyed by feedId, each holding a room, a top
 * message and seen, delivered and unread counters) and venues into the room Realm. Every public
 * method posts its work to the main looper, so it runs later on the main thread, and each run
 * opens its own Realm instance and closes it when done. Server updates go through addOrUpdateRooms
 * and updateItem, and incoming messages go through updateRoomData or updateTopForRoom. Room edits
 * report back through the ObjectsUpdatedCallback, and some also post an EventBus event so screens
 * can refresh.
 */
package ua.my.im.android.myua.realm;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.util.ArrayList;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.events.RoomChangedEvent;
import ua.my.im.android.myua.events.UpdateChatUpdatesEvent;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.realm.RoomRealm;
import ua.my.im.android.myua.objects.realm.VenueRealm;
import ua.my.im.android.myua.objects.roster.ChatUpdateEntity;
import ua.my.im.android.myua.objects.roster.ChatUpdatesResp;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.MessageEntity;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.RoomEntity;
import ua.my.im.android.myua.objects.roster.VenueEntity;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;

public class RealmRoomHelper extends MyUaRealmHelper {


    public static void addOrUpdateRooms(final Context context, final ChatUpdatesResp cuResp, final ObjectsUpdatedCallback objectsUpdatedCallback) {
        Handler handler = new Handler(context.getMainLooper());

        // The Runnable runs on the main thread after this method returns, so the callback also
        // fires on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getRoomConfiguration(context));
                realm.beginTransaction();
                for (ChatUpdateEntity cuEntity : cuResp.updates) {
                    String id = cuEntity.feedId;
                    ChatUpdateRealm chatUpdateRealm = realm.where(ChatUpdateRealm.class).equalTo("feedId", id).findFirst();
                    // A feedId seen for the first time creates a new record; a known feedId is
                    // changed in place so its fields are merged, not replaced.
                    if (chatUpdateRealm == null) {
                        chatUpdateRealm = new ChatUpdateRealm(cuEntity);
                        realm.copyToRealmOrUpdate(chatUpdateRealm);
                    } else {
                        updateItem(cuEntity, chatUpdateRealm, realm);
                    }
                }
                realm.commitTransaction();
                realm.close();
                objectsUpdatedCallback.objectsUpdated(true);
            }
        });
    }

    /**
     * Copies server values onto an existing record inside the caller's open transaction; counters
     * are overwritten, and hide, room and top are changed only when present.
     */
    private static ChatUpdateRealm updateItem(final ChatUpdateEntity chatUpdateEntity, final ChatUpdateRealm chatUpdateRealm, Realm realm) {

        if (!TextUtils.isEmpty(chatUpdateEntity.feedId))
            chatUpdateRealm.setFeedId(chatUpdateEntity.feedId);
        chatUpdateRealm.setFeedType(chatUpdateEntity.feedType);

        chatUpdateRealm.setDelivered(chatUpdateEntity.delivered);
        chatUpdateRealm.setSeen(chatUpdateEntity.seen);
        chatUpdateRealm.setUnread(chatUpdateEntity.unread);
        if (chatUpdateEntity.hide != null)
            chatUpdateRealm.setHide(chatUpdateEntity.hide);
        if (chatUpdateEntity.room != null && chatUpdateEntity.room.id != null) {
            // The old room is deleted before the new one is attached, so replacing it does not
            // leave an unreferenced RoomRealm behind.
            if (chatUpdateRealm.getRoom() != null) chatUpdateRealm.getRoom().removeFromRealm();
            chatUpdateRealm.setRoom(realm.copyToRealm(new RoomRealm(chatUpdateEntity.room)));
        }
        if (chatUpdateEntity.top != null) {
            // The previous top message is deleted for the same reason before the new one is
            // stored.
            if (chatUpdateRealm.getTop() != null) chatUpdateRealm.getTop().removeFromRealm();
            chatUpdateRealm.setTop(realm.copyToRealmOrUpdate(new MessageRealm(chatUpdateEntity.top, chatUpdateEntity.feedId)));
            // topCreated mirrors the new top message's created value, so it stays in step with
            // getTop().
            chatUpdateRealm.setTopCreated(chatUpdateEntity.top.created);
        }

        return chatUpdateRealm;

    }


    public static void updateRoomData(final Context context, final MessageReceived messageReceived, final ObjectsUpdatedCallback objectsUpdatedCallback) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                MessageEntity messageEntity = messageReceived.message;
                String feedId = messageReceived.feedId;

                Realm realm = Realm.getInstance(getRoomConfiguration(context));
                realm.beginTransaction();

                ChatUpdateRealm roomRealm = realm.where(ChatUpdateRealm.class)
                        .equalTo("feedId", feedId).findFirst();
                // An incoming message for a known feed becomes its top message and always raises
                // unread by one, whoever sent it; updateTopForRoom checks the sender instead.
                if (roomRealm != null) {
                    if (roomRealm.getTop() != null) roomRealm.getTop().removeFromRealm();
                    roomRealm.setTop(realm.copyToRealm(new MessageRealm(messageEntity, feedId)));
                    roomRealm.setTopCreated(messageEntity.created);
                    int unreadCount = roomRealm.getUnread();
                    roomRealm.setUnread(unreadCount + 1);
                    realm.copyToRealmOrUpdate(roomRealm);

                } else {
                    // When no record has this feedId, the callback gets false before the commit,
                    // and the call below is skipped because roomRealm is null.
                    if (objectsUpdatedCallback != null) objectsUpdatedCallback.objectsUpdated(false);
                }
                realm.commitTransaction();
                realm.close();
                if (objectsUpdatedCallback != null && roomRealm != null) objectsUpdatedCallback.objectsUpdated(true);
            }
        });

    }

    /**
     * Shorthand for the five-argument form without a callback.
     */
    public static void updateRoomPointers(final Context context, final long seen, final long delivered, final String feedId) {
        updateRoomPointers(context, seen, delivered, feedId, null);
    }

    public static void updateRoomPointers(final Context context, final long seen, final long delivered,
                                          final String feedId, final ObjectsUpdatedCallback objectsUpdatedCallback) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {

                Realm realm = Realm.getInstance(getRoomConfiguration(context));
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ChatUpdateRealm room = realm.where(ChatUpdateRealm.class).equalTo("feedId", feedId).findFirst();
                        if (room != null) {
                            // The pointers only move forward: with a stored seen of 10, an
                            // incoming 8 leaves 10 and an incoming 12 stores 12, so updates that
                            // arrive late or out of order cannot lower them.
                            if (seen > room.getSeen())
                                room.setSeen(seen);
                            if (delivered > room.getDelivered())
                                room.setDelivered(delivered);
                            realm.copyToRealmOrUpdate(room);
                            // The callback runs inside the transaction, before its commit, and
                            // only when the feed exists.
                            if (objectsUpdatedCallback != null)
                                objectsUpdatedCallback.objectsUpdated(true);
                        }
                    }

                });
                realm.close();
            }
        });

    }


    public static void updateUnreadCount(final Context context, final int unreadCount, final String feedId) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getRoomConfiguration(context));
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ChatUpdateRealm room = realm.where(ChatUpdateRealm.class).equalTo("feedId", feedId).findFirst();
                        if (room != null) {
                            // Unlike the increments elsewhere, this sets an absolute count, for
                            // example 0 once the chat has been read.
                            room.setUnread(unreadCount);
                            realm.copyToRealmOrUpdate(room);
                        }
                    }
                });
                realm.close();
            }
        });

    }

    /**
     * Shorthand for the five-argument form without a callback.
     */
    public static void updateTopForRoom(Context context, MessageEntity messageEntity, String feedId, int feedType) {
        updateTopForRoom(context, messageEntity, feedId, feedType, null);
    }

    public static void updateTopForRoom(final Context context, final MessageEntity messageEntity, final String feedId, final int feedType, final ObjectsUpdatedCallback callback) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getRoomConfiguration(context));
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ChatUpdateRealm room = realm.where(ChatUpdateRealm.class).equalTo("feedId", feedId).findFirst();
                        if (room != null) {
                            if (room.getTop() != null) room.getTop().removeFromRealm();
                            room.setTop(realm.copyToRealm(new MessageRealm(messageEntity, feedId)));
                            room.setTopCreated(messageEntity.created);
                            String myID = null;
                            // chats and rooms use the regular user id
                            if (feedType == EnumConstants.MESSAGE_FEED_TYPE_CHAT || feedType == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
                                myID = PreferenceHelper.getIdUser().id;
                            } else {
                                myID = PreferenceHelper.getPublicUser().id;
                            }
                            // Unread goes up only for messages from someone else, so the user's
                            // own sent messages leave the count unchanged.
                            if (!myID.equals(messageEntity.origin))
                                room.setUnread(room.getUnread() + 1);
                            realm.copyToRealmOrUpdate(room);
                            if (callback != null)
                                callback.objectsUpdated(true);
                        }
                    }
                });
                realm.close();
            }
        });

    }

    public static void createRoom(final MyUaApplication context, final RoomEntity roomEntity, final ObjectsUpdatedCallback objectsUpdatedCallback) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getRoomConfiguration(context));
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The new record is built from the RoomEntity and written with
                        // copyToRealmOrUpdate, which replaces any existing record with the same
                        // primary key.
                        ChatUpdateRealm room = new ChatUpdateRealm(roomEntity);
                        realm.copyToRealmOrUpdate(room);

                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        if (objectsUpdatedCallback != null)
                            objectsUpdatedCallback.objectsUpdated(true);
                        // After the write succeeds, UpdateChatUpdatesEvent is posted so listeners
                        // reload the chat list.
                        EventBus.getDefault().post(new UpdateChatUpdatesEvent());

                    }
                });
                realm.close();
            }
        });
    }

    /**
     * update room with room realm object
     */
    public static void updateRoom(final MyUaApplication context, final RoomEntity roomEntity, final ObjectsUpdatedCallback objectsUpdatedCallback) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getRoomConfiguration(context));
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ChatUpdateRealm chatUpdateRealm = realm.where(ChatUpdateRealm.class).equalTo("feedId", roomEntity.id).findFirst();
                        if (chatUpdateRealm != null) {
                            if (chatUpdateRealm.getRoom() != null)
                                chatUpdateRealm.getRoom().removeFromRealm();
                            // Whether the current user is still a member decides which RoomRealm
                            // constructor is used; the two-argument one receives true when the
                            // user is not in the members list.
                            if (!hasMe(roomEntity)) {
                                chatUpdateRealm.setRoom(realm.copyToRealm(new RoomRealm(roomEntity, true)));
                            } else {
                                chatUpdateRealm.setRoom(realm.copyToRealm(new RoomRealm(roomEntity)));
                            }
                        }
                    }

                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        if (objectsUpdatedCallback != null)
                            objectsUpdatedCallback.objectsUpdated(true);
                        // RoomChangedEvent is posted only after the transaction succeeds.
                        EventBus.getDefault().post(new RoomChangedEvent());
                    }
                });
                realm.close();
            }
        });
    }

    /**
     * check if the current user is a member of the room
     *
     * @param roomEntity entity for reading
     */
    public static boolean hasMe(RoomEntity roomEntity) {
        // Each member id is compared with the stored user id; an empty members list gives false.
        for (String id : roomEntity.members) {
            if (id.equals(PreferenceHelper.getIdUser().id))
                return true;
        }
        return false;
    }

    public static void addVenues(final Context context, final ArrayList<VenueEntity> venues, final ObjectsUpdatedCallback objectsUpdatedCallback) {
        // With a null context nothing is written and the callback is never called.
        if (context != null) {
            Handler handler = new Handler(context.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Realm realm = Realm.getInstance(getRoomConfiguration(context));
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Every stored venue is deleted first, so the stored venues are
                            // replaced by exactly the given list, and an empty list leaves none.
                            realm.allObjects(VenueRealm.class).clear();
                            ArrayList<VenueRealm> venueRealms = new ArrayList<>();
                            for (int i = 0; i < venues.size(); i++) {
                                VenueRealm venueRealm = new VenueRealm(venues.get(i));
                                venueRealms.add(venueRealm);
                            }
                            realm.copyToRealmOrUpdate(venueRealms);
                            if (objectsUpdatedCallback != null)
                                objectsUpdatedCallback.objectsUpdated(true);
                        }
                    });
                    realm.close();
                }
            });
        }
    }

    /**
     * Marks a group as read-only, keeping its record and history instead of deleting them.
     */
    public static void markGroupDeleted(final MyUaApplication context, final String id, final ObjectsUpdatedCallback objectsUpdatedCallback) {
         Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getRoomConfiguration(context));
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ChatUpdateRealm chatUpdateRealm = realm.where(ChatUpdateRealm.class).equalTo("feedId", id).findFirst();
                        if (chatUpdateRealm != null) {
                            // Only the room's readOnly flag changes; an unknown id changes
                            // nothing, but the success callback and RoomChangedEvent still follow.
                            chatUpdateRealm.getRoom().setReadOnly(true);
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        if (objectsUpdatedCallback != null)
                            objectsUpdatedCallback.objectsUpdated(true);
                        EventBus.getDefault().post(new RoomChangedEvent());
                    }
                });
                realm.close();
            }
        });
    }

}
