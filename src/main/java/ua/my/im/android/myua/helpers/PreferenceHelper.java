/*
 * Keeps the app's persisted settings and its per-user, per-feed and per-room state in the default
 * SharedPreferences, through static getters and setters that all share one preferences instance.
 * init must run before any getter or setter, because they use prefs directly and it stays null
 * until then. Every write goes through an updatePref overload, which applies the change
 * asynchronously. Keys are either fixed constants or built from a feed, group or room id by
 * concatenation or String.format. logout and userBlocked fire a logout request, empty four Realm
 * databases through clearAllRealmInstances, clear every preference and restart the task at the
 * login screen.
 */
package ua.my.im.android.myua.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.realm.PhoneContactEntityRealm;
import ua.my.im.android.myua.objects.realm.VenueRealm;
import ua.my.im.android.myua.objects.roster.Logout;
import ua.my.im.android.myua.objects.roster.LogoutResp;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.realm.RealmContactHelper;
import ua.my.im.android.myua.screens.activities.LoginActivity;

/**
 * Provide access to Shared Preferences for another classes
 */
public final class PreferenceHelper {

    private static final String GCM_TOKEN = "ua.my.im.android.myua.GCM_TOKEN";

    private static final String AUTH_TOKEN = "ua.my.im.android.myua.AUTH_TOKEN";

    private static final String TOKEN_SENT_TO_SERVER = "ua.my.im.android.myua.TOKEN_SENT_TO_SERVER";

    private static final String USER_NAME = "ua.my.im.android.myua.USER_NAME";

    private static final String USER_EMAIL = "ua.my.im.android.myua.USER_STATUS";

    private static final String USER_PHONE = "ua.my.im.android.myua.USER_PHONE";

    private static final String USER_PHOTO = "ua.my.im.android.myua.USER_PHOTO";

    private static final String USER_THUMBNAIL = "ua.my.im.android.myua.USER_THUMBNAIL";

    private static final String GROUP_USERS_UPDATED = "ua.my.im.android.myua.GROUP_USERS_UPDATED";

    private static final String JSON_MAP = "ua.my.im.android.myua.JSON_MAP";

    private static final String USER_ID = "ua.my.im.android.myua.USER_ID";

    private static final String USER_NAME_PUBLIC = "ua.my.im.android.myua.USER_NAME_PUBLIC";

    private static final String USER_PHOTO_PUBLIC = "ua.my.im.android.myua.USER_PHOTO_PUBLIC";

    private static final String USER_THUMBNAIL_PUBLIC = "ua.my.im.android.myua.USER_THUMBNAIL_PUBLIC";

    private static final String USER_ID_PUBLIC = "ua.my.im.android.myua.USER_ID_PUBLIC";

    private static final String SEND_LOCATION = "ua.my.im.android.myua.SEND_LOCATION";

    private static final String CHAT_UPDATE_TIMESTAMP = "ua.my.im.android.myua.CHAT_UPDATE_TIMESTAMP";

    private static final String CONTACTS_SENT_FIRST_TIME = "ua.my.im.android.myua.CONTACTS_SENT_FIRST_TIME";

    private static final String CONTACTS_TIMESTAMP = "ua.my.im.android.myua.CONTACTS_TIMESTAMP";

    private static final String IS_EMAIL_ASKED = "ua.my.im.android.myua.IS_EMAIL_ASKED";

    private static final String TIMESTAMP_DIFF = "ua.my.im.android.myua.TIMESTAMP_DIFF";

    /**
     * The feed id is appended straight after the trailing underscore, so feed "42" is stored under
     * "ua.my.im.android.myua.LAST_TIME_SMS_SEND_42".
     */
    private static final String LAST_TIME_SMS_SEND = "ua.my.im.android.myua.LAST_TIME_SMS_SEND_";

    /**
     * A format pattern where %1$s becomes the room id, so room "r1" gives the key
     * "STOP_ID_FOR_ROOM_r1". Unlike most keys here it has no package prefix.
     */
    private static final String STOP_ID_FOR_ROOM = "STOP_ID_FOR_ROOM_%1$s";

    private static final String TOP_ID_FOR_ROOM = "TOP_ID_FOR_ROOM_%1$s";

    /**
     * Also a format pattern: room "r1" gives "ua.my.im.android.myua.DELIVERED_FOR_ROOM_r1".
     * SEEN_FOR_ROOM below follows the same scheme.
     */
    private static final String DELIVERED_FOR_ROOM = "ua.my.im.android.myua.DELIVERED_FOR_ROOM_%1$s";

    private static final String SEEN_FOR_ROOM = "ua.my.im.android.myua.SEEN_FOR_ROOM_%1$s";

    private static final String KEY_IS_STICKER_USED = "ua.my.im.android.myua.key_is_sticker_used";

    /**
     * Shared by every accessor in the class and assigned only in init, so any call made before
     * init fails on a null reference.
     */
    private static SharedPreferences prefs = null;

    /**
     * Also serves as the "already initialised" marker in init. logout and userBlocked use it to
     * open the Realm databases.
     */
    private static Context mContext = null;

    /*private constructor*/
    private PreferenceHelper() {
    }

    /**
     * Initialises preferences with given context; does nothing if already done
     *
     * @param applicationContext the application context
     */
    public static void init(Context applicationContext) {
        // Only the first call takes effect. A later call with a different context is ignored, so
        // the preferences file chosen first is kept for the life of the process.
        if (mContext == null) {
            mContext = applicationContext;
            prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        }
    }

    /**
     * All four updatePref overloads open an editor, write a single key and call apply. apply
     * updates the in-memory values at once and writes to disk in the background, so a read made
     * right after sees the new value, but no success or failure is reported.
     */
    private static void updatePref(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }

    private static void updatePref(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    private static void updatePref(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    private static void updatePref(String key, long value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * Sets auth token.
     *
     * @param authToken the auth token
     */
    public static void setAuthToken(String authToken) {
        // A null token given to putString removes the key, so getAuthToken then returns null
        // again.
        updatePref(AUTH_TOKEN, authToken);
    }

    /**
     * Gets auth token.
     *
     * @return the auth token
     */
    public static String getAuthToken() {
        // Returns null when no token was ever stored, or after logout or userBlocked has cleared
        // every preference.
        return prefs.getString(AUTH_TOKEN, null);
    }

    /**
     * Sets json map.
     *
     * @param jsonMap the json map
     */
    public static void setJsonMap(String jsonMap) {
        updatePref(JSON_MAP, jsonMap);
    }

    /**
     * Gets json map.
     *
     * @return the json map
     */
    public static String getJsonMap() {
        return prefs.getString(JSON_MAP, null);
    }

    /**
     * Set user phone.
     *
     * @param userPhone - current user's phone
     */
    public static void setUserPhone(String userPhone) {
        updatePref(USER_PHONE, userPhone);
    }

    /**
     * Return user's phone.
     *
     * @return the user phone
     */
    public static String getUserPhone() {
        return prefs.getString(USER_PHONE, null);
    }

    /**
     * Sets user.
     *
     * @param user the user
     */
    public static void setIdUser(UserEntity user) {
        // id, photo and thumbnail are always overwritten, even with null. Name, phone and email
        // change only when the new value is non-empty, so a partial UserEntity keeps the earlier
        // values. For example, a user with an empty name leaves the stored name as it was.
        updatePref(USER_ID, user.id);
        if (!TextUtils.isEmpty(user.name))
            updatePref(USER_NAME, user.name);
        if (!TextUtils.isEmpty(user.phone))
            updatePref(USER_PHONE, user.phone);
        if (!TextUtils.isEmpty(user.email))
            updatePref(USER_EMAIL, user.email);
        updatePref(USER_PHOTO, user.photo);
        updatePref(USER_THUMBNAIL, user.thumbnail);
    }

    /**
     * Gets user.
     *
     * @return the user
     */
    public static UserEntity getIdUser() {
        UserEntity user = new UserEntity();
        // A new UserEntity is built on every call. Any field that was never stored comes back as
        // null.
        user.id = prefs.getString(USER_ID, null);
        user.name = prefs.getString(USER_NAME, null);
        user.phone = prefs.getString(USER_PHONE, null);
        user.email = prefs.getString(USER_EMAIL, null);
        user.photo = prefs.getString(USER_PHOTO, null);
        user.thumbnail = prefs.getString(USER_THUMBNAIL, null);
        return user;
    }

    /**
     * Sets public user.
     *
     * @param user the user
     */
    public static void setPublicUser(UserEntity user) {
        // Same rule as setIdUser, applied to the separate public key set: the name is kept when
        // the new one is empty. No phone or email is stored for the public user.
        updatePref(USER_ID_PUBLIC, user.id);
        if (!TextUtils.isEmpty(user.name))
            updatePref(USER_NAME_PUBLIC, user.name);
        updatePref(USER_PHOTO_PUBLIC, user.photo);
        updatePref(USER_THUMBNAIL_PUBLIC, user.thumbnail);
    }

    /**
     * Gets public user.
     *
     * @return the public user
     */
    public static UserEntity getPublicUser() {
        UserEntity user = new UserEntity();
        user.id = prefs.getString(USER_ID_PUBLIC, null);
        user.name = prefs.getString(USER_NAME_PUBLIC, null);
        user.photo = prefs.getString(USER_PHOTO_PUBLIC, null);
        user.thumbnail = prefs.getString(USER_THUMBNAIL_PUBLIC, null);
        return user;
    }

    /**
     * Set flag whether to send location or not.
     *
     * @param id the key of the flag
     * @param isSend whether to send location
     */
    public static void setSendLocation(String id, boolean isSend) {
        // The caller's id is the whole key, with no prefix added. It therefore shares one
        // namespace with every other key in this file.
        updatePref(id, isSend);
    }

    /**
     * Check whether need to send location or not.
     *
     * @param id the key of the flag
     * @return is send
     */
    public static boolean isSendLocation(String id) {
        // A key that was never written reads as false, so location sending stays off until it is
        // set explicitly.
        return prefs.getBoolean(id, false);
    }

    /**
     * Sets chat update timestamp.
     *
     * @param timestamp the timestamp
     */
    public static void setChatUpdateTimestamp(long timestamp) {
        updatePref(CHAT_UPDATE_TIMESTAMP, timestamp);
    }

    /**
     * Gets contacts timestamp.
     *
     * @return the contacts timestamp
     */
    public static long getContactsTimestamp() {
        // Returns 0 when no timestamp has been stored yet, for example on first run or after a
        // logout.
        return prefs.getLong(CONTACTS_TIMESTAMP, 0);
    }

    /**
     * Sets contacts timestamp.
     *
     * @param timestamp the timestamp
     */
    public static void setContactsTimestamp(long timestamp) {
        updatePref(CONTACTS_TIMESTAMP, timestamp);
    }

    /**
     * Gets chat update timestamp.
     *
     * @return the chat update timestamp
     */
    public static long getChatUpdateTimestamp() {
        // Also 0 when absent, so a caller comparing against it treats the state as "never
        // updated".
        return prefs.getLong(CHAT_UPDATE_TIMESTAMP, 0L);
    }

    /**
     * Is contacts sent on this app installation boolean.
     *
     * @return the boolean
     */
    public static boolean isContactsSent() {
        // Stays false until setContactsSentFirstTime runs. Because clearing the preferences
        // removes it, it becomes false again after logout.
        return prefs.getBoolean(CONTACTS_SENT_FIRST_TIME, false);
    }

    /**
     * Sets contacts sent first time and remembers flag.
     */
    public static void setContactsSentFirstTime() {
        // Writes true under the same key that setContactsSentFirstTimeFalse resets and
        // isContactsSent reads.
        updatePref(CONTACTS_SENT_FIRST_TIME, true);
    }

    /**
     * Sets contacts sent first time false.
     */
    public static void setContactsSentFirstTimeFalse() {
        updatePref(CONTACTS_SENT_FIRST_TIME, false);
    }

    /**
     * Sets gcm token.
     *
     * @param GCMToken the gcm token
     */
    public static void setGCMToken(String GCMToken) {
        updatePref(GCM_TOKEN, GCMToken);
    }

    /**
     * Gets gcm token.
     *
     * @return the gcm token
     */
    public static String getGCMToken() {
        return prefs.getString(GCM_TOKEN, null);
    }

    /**
     * Is token sent to server boolean.
     *
     * @return the boolean
     */
    public static boolean isTokenSentToServer() {
        // Defaults to false, so a token that was stored but never marked as sent counts as not yet
        // sent.
        return prefs.getBoolean(TOKEN_SENT_TO_SERVER, false);
    }

    /**
     * Sets token sent to server.
     *
     * @param sent the sent
     */
    public static void setTokenSentToServer(boolean sent) {
        updatePref(TOKEN_SENT_TO_SERVER, sent);
    }

    /**
     * Set true when email already asked
     */
    public static void setEmailAsked() {
        // There is no setter that resets this flag. Only clearing all preferences, as logout does,
        // brings back the default of false.
        updatePref(IS_EMAIL_ASKED, true);
    }

    /**
     * Is email already asked.
     *
     * @return boolean flag
     */
    public static boolean isEmailAsked() {
        return prefs.getBoolean(IS_EMAIL_ASKED, false);
    }

    /**
     * Sets group updated.
     *
     * @param groupId the group id
     * @param updated the updated
     */
    public static void setUsersUpdatedForGroup(String groupId, boolean updated) {
        // The key is the constant, an underscore and the group id, so group "g7" is stored under
        // "ua.my.im.android.myua.GROUP_USERS_UPDATED_g7".
        updatePref(GROUP_USERS_UPDATED + "_" + groupId, updated);
    }

    /**
     * Is group updated boolean.
     *
     * @param groupId the group id
     * @return the boolean
     */
    public static boolean isUsersUpdatedForGroup(String groupId) {
        // Groups that were never marked read as false.
        return prefs.getBoolean(GROUP_USERS_UPDATED + "_" + groupId, false);
    }

    /**
     * Sets timestamp diff.
     *
     * @param timestampDiff the timestamp diff
     */
    public static void setTimestampDiff(long timestampDiff) {
        updatePref(TIMESTAMP_DIFF, timestampDiff);
    }

    public static long getTimestampDiff() {
        // Returns 0 when no difference has been stored.
        return prefs.getLong(TIMESTAMP_DIFF, 0);
    }

    /**
     * With a null context nothing happens. Otherwise a confirmation dialog appears, and only its
     * positive button starts the logout. The negative button has no listener and just closes the
     * dialog.
     */
    public static void logout(final Context ctx) {
        if (ctx != null) {
            AlertDialog dialog = new AlertDialog.Builder(ctx)
                    .setPositiveButton(ctx.getString(R.string.common_exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Logout logout = new Logout();
                            // An empty Logout object is serialized into the request body, and that
                            // body is sent with the stored token.
                            final byte[] reqBody = RosterObjectHydrator.generateBytesToSendFromObject(logout);
                            // The request is asynchronous and its result does not affect the steps
                            // below. Local data is wiped right away, without waiting for the
                            // server to answer.
                            MyUaApi.sendIDRequestWithToken(reqBody, new AsyncHttpClient.RequestCallbackBase<LogoutResp>() {
                                @Override
                                public void onCompleted(Exception e, AsyncHttpResponse source, LogoutResp result) {
                                    if (e == null && source.code() == ApiConstants.SUCCESS) {

                                    }
                                }
                            });
                            // Relies on mContext rather than the dialog's context, so init must
                            // have been called earlier.
                            clearAllRealmInstances(mContext);
                            // Removes every key in the file, including the auth token, user data
                            // and all per-room and per-feed values. mContext and prefs keep their
                            // references, so the class stays usable without calling init again.
                            prefs.edit().clear().apply();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            ComponentName cn = intent.getComponent();
                            // The restart intent starts the login activity as the root of a fresh
                            // task, which drops the existing back stack so the user cannot
                            // navigate back into the signed-in screens.
                            Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                            ctx.startActivity(mainIntent);
                        }
                    }).setNegativeButton(ctx.getResources().getString(R.string.common_no), null).setTitle(ctx.getResources().getString(R.string.common_exit))
                    .setMessage(ctx.getResources().getString(R.string.common_exit_message)).create();
            dialog.show();
        }
    }

    /**
     * Empties the listed entity classes in four separate Realm configurations. Each configuration
     * gets its own transaction and is closed after its commit. Some classes, such as
     * ContactEntityRealm, are cleared in several configurations because each configuration keeps
     * its own copy of that data.
     */
    public static void clearAllRealmInstances(Context mContext) {
        RealmConfiguration c = RealmContactHelper.getRoomConfiguration(mContext);
        Realm r = Realm.getInstance(c);
        r.beginTransaction();
        r.allObjects(ContactEntityRealm.class).clear();
        r.allObjects(ChatUpdateRealm.class).clear();
        r.allObjects(VenueRealm.class).clear();
        r.allObjects(MessageRealm.class).clear();
        r.commitTransaction();
        r.close();

        // This configuration holds phone contacts along with contact entities.
        r = Realm.getInstance(RealmContactHelper.getPhoneContactsConfiguration(mContext));
        r.beginTransaction();
        r.allObjects(PhoneContactEntityRealm.class).clear();
        r.allObjects(ContactEntityRealm.class).clear();
        r.commitTransaction();
        r.close();

        // This configuration holds messages, chat updates and contacts, and is cleared in the same
        // way.
        r = Realm.getInstance(RealmContactHelper.getMessagesConfiguration(mContext));
        r.beginTransaction();
        r.allObjects(ContactEntityRealm.class).clear();
        r.allObjects(ChatUpdateRealm.class).clear();
        r.allObjects(MessageRealm.class).clear();
        r.commitTransaction();
        r.close();

        // This configuration holds venue messages and additionally clears VenueRealm objects.
        r = Realm.getInstance(RealmContactHelper.getMessagesVenueConfiguration(mContext));
        r.beginTransaction();
        r.allObjects(ContactEntityRealm.class).clear();
        r.allObjects(ChatUpdateRealm.class).clear();
        r.allObjects(MessageRealm.class).clear();
        r.allObjects(VenueRealm.class).clear();
        r.commitTransaction();
        r.close();
    }

    /**
     * Runs the same wipe-and-restart sequence as logout's positive button, but without a
     * confirmation dialog. A null context skips everything.
     */
    public static void userBlocked(final Context ctx) {
        if (ctx != null) {
            Logout logout = new Logout();
            final byte[] reqBody = RosterObjectHydrator.generateBytesToSendFromObject(logout);
            MyUaApi.sendIDRequestWithToken(reqBody, new AsyncHttpClient.RequestCallbackBase<LogoutResp>() {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse source, LogoutResp result) {
                    if (e == null && source.code() == ApiConstants.SUCCESS) {

                    }
                }
            });
            clearAllRealmInstances(mContext);
            prefs.edit().clear().apply();
            // Unlike logout, the intent here is built with the caller's context. Realm clearing
            // still uses mContext.
            Intent intent = new Intent(ctx, LoginActivity.class);
            ComponentName cn = intent.getComponent();
            Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
            ctx.startActivity(mainIntent);
        }
    }

    /**
     * For example, feed "abc" maps to the key "notifications.feedId.abc".
     */
    private static String buildNotifKey(String feedId) {
        return "notifications.feedId." + feedId;
    }

    public static boolean isReceiveNotifications(String feedId) {
        // Defaults to true, so every feed receives notifications until it is explicitly turned
        // off.
        return prefs.getBoolean(buildNotifKey(feedId), true);
    }

    public static void setReceiveNotifications(String feedId, boolean value) {
        updatePref(buildNotifKey(feedId), value);
    }

    public static void setLastTimeSmsSend(String feedId, long value) {
        updatePref(LAST_TIME_SMS_SEND + feedId, value);
    }

    public static long getLastTimeSmsSend(String feedId) {
        // Returns 0 for a feed that has no recorded send time.
        return prefs.getLong(LAST_TIME_SMS_SEND + feedId, 0L);
    }

    public static void saveStopId(String roomId, String stopId) {
        // The key is built with String.format from the room id. getStopIdForRoom builds the same
        // key when reading, and returns null if nothing is stored.
        updatePref(String.format(STOP_ID_FOR_ROOM, roomId), stopId);
    }

    public static String getStopIdForRoom(String roomId) {
        return prefs.getString(String.format(STOP_ID_FOR_ROOM, roomId), null);
    }

    /**
     * Keyed per room in the same way as the stop id, but under the TOP_ID_FOR_ROOM pattern.
     */
    public static void saveTopId(String roomId, String topId) {
        updatePref(String.format(TOP_ID_FOR_ROOM, roomId), topId);
    }

    public static String getTopIdForRoom(String roomId) {
        return prefs.getString(String.format(TOP_ID_FOR_ROOM, roomId), null);
    }

    /**
     * Stores a long sequence id per room. Reads default to 0 when the room has none yet.
     */
    public static void setDeliveredForRoom(String roomId, long sequenceId) {
        updatePref(String.format(DELIVERED_FOR_ROOM, roomId), sequenceId);
    }

    public static long getDeliveredForRoom(String roomId) {
        return prefs.getLong(String.format(DELIVERED_FOR_ROOM, roomId), 0L);
    }

    /**
     * Works like the delivered marker, but keyed with the SEEN_FOR_ROOM pattern. getSeenForRoom
     * likewise returns 0 for an unknown room.
     */
    public static void setSeenForRoom(String roomId, long sequenceId) {
        updatePref(String.format(SEEN_FOR_ROOM, roomId), sequenceId);
    }

    public static long getSeenForRoom(String roomId) {
        return prefs.getLong(String.format(SEEN_FOR_ROOM, roomId), 0L);
    }

    /**
     * A single global flag, not kept per room or per feed. It reads as false until stored, and
     * again after logout.
     */
    public static void storeIsStickerUsed(boolean isStickerUsed) {
        updatePref(KEY_IS_STICKER_USED, isStickerUsed);
    }

    public static boolean isStickerUsed() {
        return prefs.getBoolean(KEY_IS_STICKER_USED, false);
    }
}
