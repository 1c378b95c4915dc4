/*
 * Persists chat messages into Realm files. Every write is posted to the main looper and runs in
 * one Realm transaction, and callers are told through their callback once it succeeds. Sending
 * follows an order: addMessagePreview, addMediaMessagePreview or addSeveralMediaMessagesPreview
 * stores a local placeholder; messageSentSuccess then swaps it for the server's copy,
 * updateMessagePreviewAsNotSent flags it as failed, or removeMessagePreview drops it. Those
 * send-path methods choose the venue file for venue feeds and the messages file otherwise.
 * addMessages, addNewMessage and updateMessagePointers always use the messages file.
 */
package ua.my.im.android.myua.realm;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.TreeMap;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.api.callers.ChatUpdatesCaller;
import ua.my.im.android.myua.events.MessageSentEvent;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.Message;
import ua.my.im.android.myua.objects.roster.MessageEntity;
import ua.my.im.android.myua.objects.roster.MessageResp;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.screens.listeners.MessageSavedCallback;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;
import ua.my.im.android.myua.screens.listeners.SeveralMessageSavedCallback;

public class RealmMessageHelper extends MyUaRealmHelper {

    /**
     * Stores a batch of received messages for roomId in one transaction. Messages whose non-empty
     * id is already stored are skipped, so stored rows keep their current fields; messages without
     * an id are always written.
     */
    public static void addMessages(final MyUaApplication context,
                           final ArrayList<MessageEntity> messages,
                           final String roomId,
                           final ObjectsUpdatedCallback objectsUpdatedCallback) {
        // The posted runnable runs later on the main thread, so this method returns before
        // anything is stored.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm = Realm.getInstance(getMessagesConfiguration(context));
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        int messagesSize = messages.size();
                        for (int i = 0; i < messagesSize; i++) {
                            MessageEntity idMessage = messages.get(i);
                            // Example: a stored m1, a new m2 and one message with no id. Only m2
                            // and the id-less message are written, and m1 is left as it is.
                            if (!TextUtils.isEmpty(idMessage.id)) {
                                final MessageRealm idMessageRealm =
                                        realm.where(MessageRealm.class)
                                                .equalTo("id", idMessage.id).findFirst();
                                // already stored messages are kept as they are
                                if (idMessageRealm == null) {
                                    MessageRealm message =
                                            new MessageRealm(idMessage, roomId);
                                    realm.copyToRealmOrUpdate(message);
                                }
                            } else {
                                MessageRealm message =
                                        new MessageRealm(idMessage, roomId);
                                realm.copyToRealmOrUpdate(message);
                            }
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        if (objectsUpdatedCallback != null) {
                            objectsUpdatedCallback.objectsUpdated(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Moves the single seen marker and the single delivered marker of a chat feed onto the
     * messages that pointer names. No marker is kept for room feeds.
     */
    public static void updateMessagePointers(final MyUaApplication context,
                                             Pointer pointer,
                                             final ObjectsUpdatedCallback objectsUpdatedCallback) {
        // Pointer values are copied on the calling thread, so changes to pointer after this call
        // do not reach the posted write.
        final long seen = pointer.seen;
        final long delivered = pointer.delivered;
        final String roomId = pointer.feedId;
        // With no feed id, or for a room feed, nothing changes and the callback is never called.
        if (roomId == null || pointer.feedType == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
            return;
        }
        final String myId;
        // Public chats and venues match markers against the public user's id, and other feeds
        // against the main user's id. Only messages whose origin is that user can receive a
        // marker.
        if (pointer.feedType == EnumConstants.MESSAGE_FEED_TYPE_CHAT_PUBLIC ||
                pointer.feedType == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
            myId = PreferenceHelper.getPublicUser().id;
        } else {
            myId = PreferenceHelper.getIdUser().id;
        }
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm = Realm.getInstance(getMessagesConfiguration(context));
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // First clear both flags on every message of the feed that has either one,
                        // so each flag is on at most one message afterwards.
                        RealmResults<MessageRealm> messagesPointers = realm.where(MessageRealm.class)
                                .equalTo("feedId", roomId)
                                .beginGroup()
                                .equalTo("delivered", true)
                                .or()
                                .equalTo("seen", true)
                                .endGroup()
                                .findAll();
                        if (messagesPointers != null && messagesPointers.size() > 0) {
                            for (int i = messagesPointers.size() - 1; i >= 0; i--) {
                                final MessageRealm message = messagesPointers.get(i);
                                message.setSeen(false);
                                message.setDelivered(false);
                            }
                        }
                        // The pointer values are compared with message creation times, and a
                        // marker goes only to this user's message whose created value is an exact
                        // match. Example: seen=1500 and delivered=1600 flag the user's messages
                        // created at 1500 and 1600. With no exact match, that flag stays cleared
                        // on every message of the feed.
                        final MessageRealm newSeenPointer = realm.where(MessageRealm.class)
                                .equalTo("created", seen)
                                .equalTo("feedId", roomId)
                                .equalTo("origin", myId)
                                .findFirst();
                        if (newSeenPointer != null) {
                            newSeenPointer.setSeen(true);
                        }
                        final MessageRealm newDeliveredPointer = realm.where(MessageRealm.class)
                                .equalTo("created", delivered)
                                .equalTo("feedId", roomId)
                                .equalTo("origin", myId)
                                .findFirst();
                        if (newDeliveredPointer != null) {
                            newDeliveredPointer.setDelivered(true);
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        if (objectsUpdatedCallback != null) {
                            objectsUpdatedCallback.objectsUpdated(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Single-message form of addMessages: an already stored id is left untouched, while a message
     * with an empty id is always written.
     */
    public static void addNewMessage(final MyUaApplication context,
                                     final MessageEntity message,
                                     final String roomId,
                                     final ObjectsUpdatedCallback objectsUpdatedCallback) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm = Realm.getInstance(getMessagesConfiguration(context));
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (!TextUtils.isEmpty(message.id)) {
                            final MessageRealm idMessageRealm =
                                    realm.where(MessageRealm.class)
                                            .equalTo("id", message.id).findFirst();
                            if (idMessageRealm == null) {
                                MessageRealm newMessage =
                                        new MessageRealm(message, roomId);
                                realm.copyToRealmOrUpdate(newMessage);
                            }
                        } else {
                            MessageRealm newMessage =
                                    new MessageRealm(message, roomId);
                            realm.copyToRealmOrUpdate(newMessage);
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        if (objectsUpdatedCallback != null) {
                            objectsUpdatedCallback.objectsUpdated(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores a local placeholder for an outgoing message before the server confirms it. On success
     * the callback gets the placeholder's id and a MessageSentEvent is posted on the default
     * EventBus.
     */
    public static void addMessagePreview(final Context context,
                                         final Message message,
                                         final String feedId,
                                         final String localPath,
                                         final MessageSavedCallback messageSavedCallback) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm;
                // The message's feed type picks the file. Later updates to this placeholder must
                // pass the same feed type so they open the same file.
                if (message.feedType == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
                    mRealm = Realm.getInstance(getMessagesVenueConfiguration(context));
                } else {
                    mRealm = Realm.getInstance(getMessagesConfiguration(context));
                }
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Without a local path, the three-argument MessageRealm constructor is
                        // used; with a path, the four-argument form also stores it.
                        if (TextUtils.isEmpty(localPath)) {
                            realm.copyToRealmOrUpdate(new MessageRealm(message.message, feedId, true));
                        } else {
                            realm.copyToRealmOrUpdate(new MessageRealm(message.message, feedId, true, localPath));
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        messageSavedCallback.messageSaved(message.message.id);
                        EventBus.getDefault().post(new MessageSentEvent());
                    }
                });
            }
        });
    }

    /**
     * Media counterpart of addMessagePreview. It always passes localPath, with no empty-path
     * branch, and reports success the same way.
     */
    public static void addMediaMessagePreview(final MyUaApplication context,
                                              final Message message,
                                              final String feedId,
                                              final String localPath,
                                              final MessageSavedCallback messageSavedCallback) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm;
                if (message.feedType == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
                    mRealm = Realm.getInstance(getMessagesVenueConfiguration(context));
                } else {
                    mRealm = Realm.getInstance(getMessagesConfiguration(context));
                }
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(new MessageRealm(message.message, feedId, true, true, localPath));
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        messageSavedCallback.messageSaved(message.message.id);
                        EventBus.getDefault().post(new MessageSentEvent());
                    }
                });
            }
        });
    }

    /**
     * Stores one media placeholder per map entry in a single transaction. msgs must not be empty,
     * because firstKey throws on an empty TreeMap.
     */
    public static void addSeveralMediaMessagesPreview(final MyUaApplication context,
                                              final String feedId,
                                              final TreeMap<String, Message> msgs,
                                              final SeveralMessageSavedCallback messageSavedCallback) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm;

                // The feed type of the first entry in key order picks the file for the whole
                // batch.
                if (msgs.get(msgs.firstKey()).feedType == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
                    mRealm = Realm.getInstance(getMessagesVenueConfiguration(context));
                } else {
                    mRealm = Realm.getInstance(getMessagesConfiguration(context));
                }

                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Each entry's key is stored as that placeholder's local path.
                        for (String path : msgs.keySet()) {
                            realm.copyToRealmOrUpdate(new MessageRealm(msgs.get(path).message, feedId, true, true, path));
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {

                        // The callback gets a new TreeMap with the same path-to-message entries,
                        // not msgs itself. Unlike the single-message previews, no MessageSentEvent
                        // is posted.
                        TreeMap<String, Message> ids = new TreeMap<>();
                        for (String path : msgs.keySet()) {
                            ids.put(path, msgs.get(path));
                        }
                        messageSavedCallback.messageSaved(ids);
                    }
                });
            }
        });
    }

    /**
     * Swaps the placeholder for the server's copy once sending succeeds. Deleting messageIdDelete
     * and writing messageResp.message happen in one transaction, so the swap is committed as a
     * unit.
     */
    public static void messageSentSuccess(final MyUaApplication context,
                                          final String feedId,
                                          final int feedType,
                                          final String messageIdDelete,
                                          final MessageResp messageResp,
                                          final String localPath,
                                          final MessageSavedCallback messageSavedCallback) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm;

                if (feedType == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
                    mRealm = Realm.getInstance(getMessagesVenueConfiguration(context));
                } else {
                    mRealm = Realm.getInstance(getMessagesConfiguration(context));
                }
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // feedType must match the type used when the placeholder was stored, or
                        // the lookup searches the other file.
                        final MessageRealm messageToDelete =
                                realm.where(MessageRealm.class)
                                        .equalTo("id", messageIdDelete).findFirst();
                        // A missing placeholder is not an error; the server copy is still written.
                        if (messageToDelete != null) {
                            messageToDelete.removeFromRealm();
                        }
                        // With a local path, the four-argument constructor keeps the file path on
                        // the confirmed message, passing false where the preview methods pass
                        // true.
                        if (TextUtils.isEmpty(localPath)) {
                            realm.copyToRealmOrUpdate
                                    (new MessageRealm(messageResp.message, feedId));
                        } else {
                            realm.copyToRealmOrUpdate
                                    (new MessageRealm(messageResp.message, feedId, false, localPath));
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        // Reports the server's message id, not the deleted placeholder id.
                        messageSavedCallback.messageSaved(messageResp.message.id);
                    }

                });
            }
        });
        // This runs on the calling thread right after the post and does not wait for the Realm
        // write to finish. It is skipped for venue feeds.
        if (feedType != EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
            ChatUpdatesCaller.updateChatUpdateTop(context,
                    feedId,
                    feedType,
                    messageResp.message);
        }
    }

    /**
     * Deletes a placeholder by id from the venue file or the messages file, chosen by feedType.
     */
    public static void removeMessagePreview(final MyUaApplication context,
                                          final String messageToDeleteId,
                                          final int feedType,
                                          final MessageSavedCallback messageSavedCallback) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm;
                if (feedType == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
                    mRealm = Realm.getInstance(getMessagesVenueConfiguration(context));
                } else {
                    mRealm = Realm.getInstance(getMessagesConfiguration(context));
                }
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        final MessageRealm messageToDelete =
                                realm.where(MessageRealm.class)
                                        .equalTo("id", messageToDeleteId).findFirst();
                        if (messageToDelete != null) {
                            messageToDelete.removeFromRealm();
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        // Fires with the id even when no stored row matched.
                        messageSavedCallback.messageSaved(messageToDeleteId);
                    }

                });
            }
        });
    }

    /**
     * Flags a placeholder as failed by clearing its uploading flag and setting justSent and
     * notSent.
     */
    public static void updateMessagePreviewAsNotSent(final MyUaApplication context,
                                            final int feedType,
                                            final String messageId,
                                            final MessageSavedCallback messageSavedCallback) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm;
                if (feedType == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
                    mRealm = Realm.getInstance(getMessagesVenueConfiguration(context));
                } else {
                    mRealm = Realm.getInstance(getMessagesConfiguration(context));
                }
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        final MessageRealm message =
                                realm.where(MessageRealm.class)
                                        .equalTo("id", messageId).findFirst();
                        // For an unknown id nothing changes, but the callback still receives the
                        // id.
                        if (message != null) {
                            message.setIsMessageUploading(false);
                            message.setJustSentMessage(true);
                            message.setNotSent(true);
                            realm.copyToRealmOrUpdate(message);
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        messageSavedCallback.messageSaved(messageId);
                    }

                });
            }
        });
    }
}
