/*
 * Turns an incoming chat message into a system notification and records it locally.
 * showPushNotification skips venue feeds and the user's own messages. It then looks up a title in
 * Realm: the room topic, or the contact's name for other chats. When the chat update or contact is
 * missing, it fetches it from the server and finishes in the success callback.
 * formPayloadAndShowNotification builds the text, adding a sender name for room messages, and
 * showNotification posts it. Apart from that possibly delayed notification, the message is stored,
 * room data is refreshed and a delivery pointer is sent right away.
 */
package ua.my.im.android.myua.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.realm.Realm;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.api.callers.ChatUpdatesCaller;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.realm.RealmMessageHelper;
import ua.my.im.android.myua.realm.RealmRoomHelper;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;

public class MessageReceivedNotification {

    /**
     * Same as the three-argument form with the ringtone on, which also enables the room data
     * update.
     */
    public static void showPushNotification(final MessageReceived messageReceived, MyUaApplication appContext){
        showPushNotification(messageReceived, true, appContext);
    }

    /**
     * Each Realm opened here is closed before any network call and reopened inside the success
     * callback, which runs later. A failed fetch shows nothing, because every error callback is
     * empty.
     */
    public static void showPushNotification(final MessageReceived messageReceived, final boolean playRingtone, final MyUaApplication appContext){
        if (messageReceived.feedType != EnumConstants.MESSAGE_FEED_TYPE_VENUE){
            String myId;
            // The id to compare against depends on the feed: public chats use the public user's
            // id, all others the regular user's.
            if (messageReceived.feedType == EnumConstants.MESSAGE_FEED_TYPE_CHAT_PUBLIC){
                myId = PreferenceHelper.getPublicUser().id;
            }
            else {
                myId = PreferenceHelper.getIdUser().id;
            }
            // Messages whose origin is this user are neither notified, stored nor marked
            // delivered.
            if (!messageReceived.message.origin.equals(myId)) {
                Realm cuRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(appContext));
                ChatUpdateRealm chatUpdate = cuRealm.where(ChatUpdateRealm.class).equalTo("feedId", messageReceived.feedId).findFirst();
                if (chatUpdate != null) {
                    // Room feeds take the topic as title, or a generic group-chat string when the
                    // topic is empty. Other feeds take the name of the contact whose userId equals
                    // the feedId.
                    if (chatUpdate.getFeedType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
                        formPayloadAndShowNotification(!TextUtils.isEmpty(chatUpdate.getRoom().getTopic()) ? chatUpdate.getRoom().getTopic() : appContext.getString(R.string.chat_screen_group_chat), messageReceived, playRingtone, appContext);
                        cuRealm.close();
                    }
                    else {
                        ContactEntityRealm ce = cuRealm.where(ContactEntityRealm.class).equalTo("userId", messageReceived.feedId).findFirst();
                        if (ce != null) {
                            formPayloadAndShowNotification(ce.getName(), messageReceived, playRingtone, appContext);
                            cuRealm.close();
                        } else {
                            cuRealm.close();
                            // Contact not cached: fetch it, then re-query Realm in success and
                            // build the notification.
                            ContactsCaller.getContactById(appContext.getApplicationContext(), null, messageReceived.feedId, new BaseCallerCallback() {
                                @Override
                                public void error(ErrorResp error) {
                                }

                                @Override
                                public void success() {
                                    Realm contactRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(appContext));
                                    ContactEntityRealm ce = contactRealm.where(ContactEntityRealm.class).equalTo("userId", messageReceived.feedId).findFirst();
                                    String topic = ce.getName();
                                    formPayloadAndShowNotification(topic, messageReceived, playRingtone, appContext);
                                    contactRealm.close();
                                }
                            });
                        }
                    }
                } else {
                    cuRealm.close();
                    // Chat update not cached: fetch it by id, then resolve the title as above. If
                    // it is still not found, nothing is shown.
                    ChatUpdatesCaller.getChatUpdateById(appContext, messageReceived.feedId, messageReceived.feedType, 1, new BaseCallerCallback() {
                        @Override
                        public void error(ErrorResp error) {
                        }

                        @Override
                        public void success() {
                            Realm cuRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(appContext));
                            ChatUpdateRealm chatUpdate = cuRealm.where(ChatUpdateRealm.class).equalTo("feedId", messageReceived.feedId).findFirst();
                            if (chatUpdate != null) {
                                if (chatUpdate.getFeedType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
                                    formPayloadAndShowNotification(!TextUtils.isEmpty(chatUpdate.getRoom().getTopic()) ? chatUpdate.getRoom().getTopic() : appContext.getString(R.string.chat_screen_group_chat), messageReceived, playRingtone, appContext);
                                    cuRealm.close();
                                }
                                else {
                                    Realm contactRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(appContext));
                                    ContactEntityRealm ce = contactRealm.where(ContactEntityRealm.class).equalTo("userId", messageReceived.feedId).findFirst();
                                    if (ce != null) {
                                        formPayloadAndShowNotification(ce.getName(), messageReceived, playRingtone, appContext);
                                        cuRealm.close();
                                        contactRealm.close();
                                    } else {
                                        cuRealm.close();
                                        contactRealm.close();
                                        ContactsCaller.getContactById(appContext.getApplicationContext(), null, messageReceived.feedId, new BaseCallerCallback() {
                                            @Override
                                            public void error(ErrorResp error) {
                                            }

                                            @Override
                                            public void success() {
                                                Realm contactRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(appContext));
                                                ContactEntityRealm ce = contactRealm.where(ContactEntityRealm.class).equalTo("userId", messageReceived.feedId).findFirst();
                                                String topic = ce.getName();
                                                formPayloadAndShowNotification(topic, messageReceived, playRingtone, appContext);
                                                contactRealm.close();
                                            }
                                        });
                                    }
                                }
                            } else {
                                cuRealm.close();
                            }
                        }
                    });
                }
                // These run at once, without waiting for the lookups or fetches above. The message
                // is stored and marked delivered even when no notification appears.
                RealmMessageHelper.addNewMessage(appContext, messageReceived.message, messageReceived.feedId, null);
                if (playRingtone){
                    // Only pushes that ring update the room data.
                    RealmRoomHelper.updateRoomData(appContext.getApplicationContext(), messageReceived, null);
                }
                // Reports delivery with the message's creation time as the delivered value.
                sendDelivered(messageReceived.message.created, messageReceived.feedType, messageReceived.feedId, appContext);
            }
        }
    }

    /**
     * Room messages from ordinary users get the sender's contact name prefixed, as in "Name:
     * text". When that contact is not in Realm it is fetched first and the notification waits for
     * it. Other feeds use the text unchanged.
     */
    public static void formPayloadAndShowNotification(final String topic, final MessageReceived messageReceived, final boolean playRingtone, final Context context){
        final String payload = formPayload(messageReceived, context);
        if (messageReceived.feedType == EnumConstants.MESSAGE_FEED_TYPE_ROOM){
            final String origin = messageReceived.message.origin;
            // messages from this origin are shown without a sender name
            if (origin.equals(ApiConstants.SYSTEM_USER_ID)) {
                showNotification(topic, payload, messageReceived, playRingtone, context);
            } else {
                Realm contactRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(context));
                ContactEntityRealm ce = contactRealm.where(ContactEntityRealm.class).equalTo("userId", origin).findFirst();
                if (ce != null) {
                    String newPayload = ce.getName() + ": " + payload;
                    showNotification(topic, newPayload, messageReceived, playRingtone, context);
                    contactRealm.close();
                } else {
                    contactRealm.close();
                    // If this fetch fails, no notification is shown for the message.
                    ContactsCaller.getContactById(context.getApplicationContext(), null, origin, new BaseCallerCallback() {
                        @Override
                        public void error(ErrorResp error) {
                        }

                        @Override
                        public void success() {
                            Realm contactRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(context));
                            ContactEntityRealm ce = contactRealm.where(ContactEntityRealm.class).equalTo("userId", origin).findFirst();

                            String newPayload = ce.getName() + ": " + payload;
                            showNotification(topic, newPayload, messageReceived, playRingtone, context);
                            contactRealm.close();
                        }
                    });
                }
            }
        }
        else{
            showNotification(topic, payload, messageReceived, playRingtone, context);
        }
    }

    /**
     * Does nothing when notifications are off for this feed. System messages are rendered from
     * their type and parameters, ignoring payload; all others show payload.
     */
    public static void showNotification(String topic, String payload, MessageReceived messageReceived, boolean playRingtone, Context context){
        if (PreferenceHelper.isReceiveNotifications(messageReceived.feedId)){
            String text;
            if (messageReceived.message.type == EnumConstants.MESSAGE_TYPE_SYSTEM){
                text = Utils.getSystemMessageFormatted(context.getApplicationContext(), messageReceived.message.systemMessageType, messageReceived.message.systemMessageParams);
            }
            else {
                text = payload;
            }
            // Every notification is posted with the same id, 10, so a new message replaces the
            // previous notification instead of adding another.
            NotificationCompat.Builder mBuilder =
                    new android.support.v7.app.NotificationCompat.Builder(context.getApplicationContext())
                            .setContentTitle(topic)
                            .setContentText(text)
                            .setSmallIcon(R.mipmap.ic_launcher);
            // Tapping opens the room for this feed, and auto-cancel removes the notification
            // afterwards.
            Intent openRoom = Intents.getMessagingRoomActivity(context.getApplicationContext(), messageReceived.feedId, topic, messageReceived.feedType);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, openRoom, Intent.FLAG_ACTIVITY_NEW_TASK);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);
            // Uses the device's default notification tone, only when ringing is requested.
            if (playRingtone) {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(alarmSound);
            }
            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            mNotifyMgr.notify(10, mBuilder.build());
        }
    }

    /**
     * Empty text means a media or location message: a non-empty media list gives the image string,
     * otherwise the location string. A sticker with text shows the sticker string instead.
     */
    private static String formPayload(MessageReceived messageReceived, Context context){
        String payload = messageReceived.message.payload;
        if (TextUtils.isEmpty(payload)){
            if (messageReceived.message.media != null && messageReceived.message.media.size() > 0){
                payload = context.getResources().getString(R.string.message_image);
            }
            else{
                payload = context.getResources().getString(R.string.message_location);
            }
        }
        else{
            if (messageReceived.message.kind == EnumConstants.MESSAGE_KIND_STICKER){
                payload = context.getResources().getString(R.string.message_sticker);
            }
        }
        return payload;
    }

    /**
     * Builds a Pointer from the application's ref, the feed and deliveredTime and sends it; the
     * reply and any error are ignored. The application context must be a MyUaApplication or the
     * cast throws.
     */
    public static void sendDelivered(long deliveredTime, int feedType, String feedId, Context context){
        Pointer pointer = new Pointer();
        pointer.ref = ((MyUaApplication) context.getApplicationContext()).getRef();
        pointer.feedType = feedType;
        pointer.feedId = feedId;
        pointer.delivered = deliveredTime;
        MyUaApi.sendIMRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(pointer),  new AsyncHttpClient.RequestCallbackBase<RosterObject>(){
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, RosterObject result) {

            }
        });
    }
}
