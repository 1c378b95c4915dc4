/*
 * Sends chat messages, with or without media, by first saving a local preview through
 * RealmMessageHelper and only then contacting the server or the upload queue. A text send goes
 * preview → sendIMRequestWithToken → the preview is replaced with the server's copy or marked not
 * sent. A file send saves a media preview, uploads the file through MediaProcessor and on success
 * hands the URL to sendMediaMessage. That method drops the old preview, attaches the media and
 * re-enters sendMessageWithPreview. Each storage change ends with a MessageSentEvent so chat
 * screens reload.
 */
package ua.my.im.android.myua.api.callers;

import android.location.Location;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.events.MessageSentEvent;
import ua.my.im.android.myua.helpers.MediaFile;
import ua.my.im.android.myua.helpers.MediaProcessor;
import ua.my.im.android.myua.objects.MessageBuilder;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.MediaEntity;
import ua.my.im.android.myua.objects.roster.Message;
import ua.my.im.android.myua.objects.roster.MessageResp;
import ua.my.im.android.myua.realm.RealmMessageHelper;
import ua.my.im.android.myua.screens.listeners.MessageSavedCallback;
import ua.my.im.android.myua.screens.listeners.SeveralMessageSavedCallback;

public class MessageCaller extends CallerBase {

    /**
     * The preview is saved before any network call, so the message appears at once and stays
     * visible as unsent if the request fails.
     */
    public static void sendMessageWithPreview(final MyUaApplication context, final Message message, final String localPath) {
        // Logs the local path at error level each time this method is called.
        Log.e("sendMessageWithPreview", "localPath" + localPath);
        RealmMessageHelper.addMessagePreview(context, message, message.feedId, localPath, new MessageSavedCallback() {
            @Override
            public void messageSaved(final String messageIdDelete) {
                // messageIdDelete is the id under which the preview was saved; it is what gets
                // replaced or flagged once the reply arrives.
                MyUaApi.sendIMRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(message),
                        new AsyncHttpClient.RequestCallbackBase<MessageResp>() {
                            @Override
                            public void onCompleted(Exception e, AsyncHttpResponse source, final MessageResp messageResp) {
                                // if successfully sent -> mark the preview as sent, otherwise as not sent
                                if (e == null && source.code() == ApiConstants.SUCCESS) {
                                    // The e == null test comes first, so source.code() is read
                                    // only when the request did not fail; any other status code
                                    // counts as not sent.
                                    RealmMessageHelper.messageSentSuccess(context, message.feedId, message.feedType,
                                            messageIdDelete, messageResp, localPath, new MessageSavedCallback() {
                                                @Override
                                                public void messageSaved(String id) {
                                                    EventBus.getDefault().post(new MessageSentEvent());
                                                }
                                            });
                                } else RealmMessageHelper.updateMessagePreviewAsNotSent(context, message.feedType, messageIdDelete,
                                        new MessageSavedCallback() {
                                            @Override
                                            public void messageSaved(String id) {
                                                EventBus.getDefault().post(new MessageSentEvent());
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Form mediaEntity and save it to message preview
     */
    public static void sendMediaMessage(final MyUaApplication context, final Message message, final String url, final int type,
                                        final String messageToDeleteId, final String localPath) {
        // 1. remove preview message from realm and then add media to message and add normal message
        RealmMessageHelper.removeMessagePreview(context, messageToDeleteId, message.feedType, new MessageSavedCallback() {
            @Override
            public void messageSaved(String id) {
                // 2. put media to message and add preview message to realm
                MediaEntity mediaEntity = new MediaEntity();
                // url is the location returned by the upload, not the local file path.
                mediaEntity.link = url;
                // type is the message kind: kinds 2, 3, 4, 6 are media types 1, 2, 3, 4.
                mediaEntity.type = type == EnumConstants.MESSAGE_KIND_DOCUMENT ? EnumConstants.MEDIA_TYPE_DOCUMENT : type - 1;
                // Assumes the message already has a media list; the entry is appended to it, so
                // resending the same Message object adds another entry.
                message.message.media.add(mediaEntity);
                // 3. send message to server
                sendMessageWithPreview(context, message, localPath);
            }
        });
    }

    /**
     * Save message preview to Realm and then send its file
     */
    public static void formFileAndSend(final MyUaApplication context, final String path, String text, int feedType,
                                       String feedId, Location location, final int kind) {
        // The text argument is not passed to the builder, so the built message carries no caption.
        final Message message = MessageBuilder.build(kind, feedType, feedId, null, location, null);
        // The preview is saved with the local path so it can be shown before the upload finishes.
        RealmMessageHelper.addMediaMessagePreview(context, message, message.feedId, path,
                new MessageSavedCallback() {
                    @Override
                    public void messageSaved(final String messageIdDelete) {
                        // Posted right after the preview is saved, before the upload starts, so
                        // the pending item is shown immediately.
                        EventBus.getDefault().post(new MessageSentEvent());
                        // The file is queued as MediaFile.PICTURE whatever kind is; kind only
                        // affects the media type chosen later in sendMediaMessage.
                        MediaProcessor.getInstance().addMediaFileToQueue(MediaFile
                                        .build()
                                        .type(MediaFile.PICTURE)
                                        .path(path), new MediaProcessor.SendingCallback() {
                                    @Override
                                    public void error() {
                                        // On upload failure the preview is flagged as not sent; no
                                        // server request is made for it.
                                        RealmMessageHelper.updateMessagePreviewAsNotSent(context, message.feedType, message.message.id,
                                                new MessageSavedCallback() {
                                                    @Override
                                                    public void messageSaved(String id) {
                                                        EventBus.getDefault().post(new MessageSentEvent());
                                                    }
                                                });
                                    }

                                    @Override
                                    public void success(String url) {
                                        // Only after a successful upload does the message go to
                                        // the server, with the uploaded URL and the preview id to
                                        // remove.
                                        sendMediaMessage(context, message, url, kind, messageIdDelete, path);
                                    }
                                }
                        );
                    }
                }
        );
    }

    public static void formNumberOfFilesAndSend(final MyUaApplication context, ArrayList<String> path, String text, int feedType,
                                                String feedId, Location location, final int kind) {
        // Keyed by path, so duplicate paths collapse into one message, and the map iterates in
        // sorted path order rather than in the order given.
        final TreeMap<String, Message> messages = new TreeMap<>();
        // Each message gets its own path passed to the builder, so each file becomes a separate
        // message in the same feed.
        for (String p : path) {
            messages.put(p, MessageBuilder.build(kind, feedType, feedId, null, location, null, p));
        }
        // All previews are saved together before any upload starts; the callback receives the map
        // of path to saved message.
        RealmMessageHelper.addSeveralMediaMessagesPreview(context, feedId, messages, new SeveralMessageSavedCallback() {
            @Override
            public void messageSaved(final TreeMap<String, Message> ids) {
                // messages are saved. Send them one by one
                EventBus.getDefault().post(new MessageSentEvent());
                // One callback per file lets each upload succeed or fail on its own, marking only
                // its own preview as not sent.
                HashMap<MediaFile, MediaProcessor.SendingCallback> sendMap = new HashMap<>();
                // The loop variable shadows the method's path list; inside, path is one file path,
                // which is both the upload source and the local path passed on.
                for (final String path : ids.keySet()) {
                    final Message message = ids.get(path);
                    MediaFile mediaFile = MediaFile.build().type(MediaFile.PICTURE).path(path);
                    sendMap.put(mediaFile, new MediaProcessor.SendingCallback() {
                        @Override
                        public void error() {
                            RealmMessageHelper.updateMessagePreviewAsNotSent(context, message.feedType, message.message.id,
                                    new MessageSavedCallback() {
                                        @Override
                                        public void messageSaved(String id) {
                                            EventBus.getDefault().post(new MessageSentEvent());
                                        }
                                    });
                        }

                        @Override
                        public void success(String url) {
                            // Here the preview id to delete is the message's own id from the saved
                            // map, not an id passed back by a save callback.
                            sendMediaMessage(context, message, url, kind, message.message.id, path);
                        }
                    });
                }
                // All files go to the queue in one call, after every callback has been registered.
                MediaProcessor.getInstance().addMediaFileToQueue(sendMap);
            }
        });
    }
}
