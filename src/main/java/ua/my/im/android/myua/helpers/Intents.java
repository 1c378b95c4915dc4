/*
 * Central factory for the Intents that open the app's screens, plus the extra keys those screens
 * read back. Each app-screen method builds an explicit Intent to one activity and attaches its
 * arguments as extras. The receiving screen must read the same keys with matching value types. Two
 * methods use literal string keys instead of the constants. The camera and settings helpers target
 * system screens rather than app activities.
 */
package ua.my.im.android.myua.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.File;

import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.VenueEntity;
import ua.my.im.android.myua.screens.activities.ContactInfoActivity;
import ua.my.im.android.myua.screens.activities.ContactsActivity;
import ua.my.im.android.myua.screens.activities.CreateChatActivity;
import ua.my.im.android.myua.screens.activities.ImageMediaActivity;
import ua.my.im.android.myua.screens.activities.LocationActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.activities.ProfileActivity;
import ua.my.im.android.myua.screens.activities.SelectCountryActivity;
import ua.my.im.android.myua.screens.gallery.CroppingScreen;

public class Intents {

    /**
     * Android matches extras by the string value alone. The constant names mostly mirror their
     * values, but EXTRA_PUBLIC holds the value ending in EXTRA_IF_PUBLIC.
     */
    public static final String EXTRA_REALM_ID = "ua.my.im.android.myua.EXTRA_REALM_ID";
    public static final String EXTRA_ROOM_TYPE = "ua.my.im.android.myua.EXTRA_ROOM_TYPE";
    public static final String EXTRA_ROOM_ID = "ua.my.im.android.myua.EXTRA_ROOM_ID";
    public static final String EXTRA_ROOM_TITLE = "ua.my.im.android.myua.EXTRA_ROOM_TITLE";
    public static final String EXTRA_CONTACT_ID = "ua.my.im.android.myua.EXTRA_CONTACT_ID";
    public static final String EXTRA_CONTACT_USER_ID = "ua.my.im.android.myua.EXTRA_CONTACT_USER_ID";
    public static final String EXTRA_FROM_LOGIN = "ua.my.im.android.myua.EXTRA_FROM_LOGIN";
    public static final String EXTRA_FROM_DIALOG = "ua.my.im.android.myua.EXTRA_FROM_DIALOG";
    public static final String EXTRA_LAT = "ua.my.im.android.myua.EXTRA_LAT";
    public static final String EXTRA_LNG = "ua.my.im.android.myua.EXTRA_LNG";
    public static final String EXTRA_URL = "ua.my.im.android.myua.EXTRA_URL";
    public static final String EXTRA_EMAIL = "ua.my.im.android.myua.EXTRA_EMAIL";
    public static final String EXTRA_COUNTRY = "ua.my.im.android.myua.EXTRA_COUNTRY";
    public static final String EXTRA_PUBLIC = "ua.my.im.android.myua.EXTRA_IF_PUBLIC";
    public static final String EXTRA_LIST_TYPE = "ua.my.im.android.myua.EXTRA_LIST_TYPE";
    public static final String EXTRA_PROFILE_EDIT_TYPE = "ua.my.im.android.myua.EXTRA_PROFILE_EDIT_TYPE";
    public static final String EXTRA_IS_MY_INFO = "ua.my.im.android.myua.EXTRA_IS_MY_INFO";
    public static final String EXTRA_LOCAL_URI = "ua.my.im.android.myua.EXTRA_LOCAL_URI";

    /**
     * Profile mode codes 1 to 4. getProfileActivity stores whatever int it receives under
     * EXTRA_PROFILE_EDIT_TYPE without checking it against these.
     */
    public final static int MAIN_PROFILE_CREATE = 1;
    public final static int MAIN_PROFILE_UPDATE = 2;
    public final static int PUBLIC_PROFILE_CREATE = 3;
    public final static int PUBLIC_PROFILE_UPDATE = 4;

    public static final String EXTRA_TITLE = "ua.my.im.android.myua.EXTRA_TITLE";
    public static final String EXTRA_VENUE = "ua.my.im.android.myua.EXTRA_VENUE";

    /**
     * Adds no extras, so EXTRA_FROM_LOGIN is absent rather than false. A reader whose default is
     * false sees the same result as the two-argument form called with false.
     */
    public static Intent getRoomsListActivity(Context c) {
        Intent i = new Intent(c, MainNavigatorActivity.class);
        return i;
    }

    public static Intent getRoomsListActivity(Context c, boolean fromLogin) {
        Intent i = new Intent(c, MainNavigatorActivity.class);
        i.putExtra(EXTRA_FROM_LOGIN, fromLogin);
        return i;
    }

    /**
     * rid, title and roomType go under the shared room keys; roomType is stored as an int extra.
     */
    public static Intent getMessagingRoomActivity(Context c, String rid, String title, int roomType) {
        Intent intent = new Intent(c, MessagingActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, rid);
        intent.putExtra(EXTRA_ROOM_TITLE, title);
        intent.putExtra(EXTRA_ROOM_TYPE, roomType);
        return intent;
    }

    /**
     * Delegates with the dialog flag set to false.
     */
    public static Intent getContactInfoActivity(final Context c, final String realmId, final String userId){
        return getContactInfoActivity(c, realmId, userId, false);
    }

    /**
     * realmId goes under EXTRA_CONTACT_ID and userId under EXTRA_CONTACT_USER_ID. The dialog flag
     * is always written, so the key is present even when false.
     */
    public static Intent getContactInfoActivity(final Context c, final String realmId, final String userId, boolean dialog){
        Intent intent = new Intent(c, ContactInfoActivity.class);
        intent.putExtra(EXTRA_CONTACT_ID, realmId);
        intent.putExtra(EXTRA_CONTACT_USER_ID, userId);
        intent.putExtra(EXTRA_FROM_DIALOG, dialog);
        return intent;
    }

    /**
     * Venue chats reuse MessagingActivity. The venue's id and name fill the same room id and title
     * keys as the other overload, and the whole venue object is added under EXTRA_VENUE. For
     * putExtra to accept it, VenueEntity must be Parcelable or Serializable.
     */
    public static Intent getMessagingRoomActivity(Context c, VenueEntity venue) {
        Intent intent = new Intent(c, MessagingActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, venue.id);
        intent.putExtra(EXTRA_ROOM_TITLE, venue.name);
        intent.putExtra(EXTRA_VENUE, venue);
        // room type of a venue chat
        intent.putExtra(EXTRA_ROOM_TYPE, EnumConstants.MESSAGE_FEED_TYPE_VENUE);
        return intent;
    }

    /**
     * Coordinates travel as double extras under EXTRA_LAT and EXTRA_LNG.
     */
    public static Intent getLocationIntent(final Context c, double lat, double lng) {
        Intent intent = new Intent(c, LocationActivity.class);
        intent.putExtra(EXTRA_LAT, lat);
        intent.putExtra(EXTRA_LNG, lng);
        return intent;
    }

    public static Intent getContactsActivity(final Context context) {
        Intent intent = new Intent(context, ContactsActivity.class);
        return intent;
    }

    /**
     * EXTRA_LOCAL_URI is added only for a non-empty localImageUrl, so a null or empty argument
     * leaves the key absent and a reader gets null for it.
     */
    public static Intent getImageMediaActivity(Context context, String imageUrl, String localImageUrl, String realmId, int roomType) {
        Intent intent = new Intent(context, ImageMediaActivity.class);
        intent.putExtra(EXTRA_URL, imageUrl);
        intent.putExtra(EXTRA_REALM_ID, realmId);
        intent.putExtra(EXTRA_ROOM_TYPE, roomType);
        if (!TextUtils.isEmpty(localImageUrl)) {
            intent.putExtra(EXTRA_LOCAL_URI, localImageUrl);
        }
        return intent;
    }

    public static Intent getProfileActivity(Context context, int type) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(EXTRA_PROFILE_EDIT_TYPE, type);
        return intent;
    }

    /**
     * Uses the literal key "listType" rather than EXTRA_LIST_TYPE, so CreateChatActivity must read
     * that exact string.
     */
    public static Intent getCreateGroupActivity(Context context, int listType) {
        Intent intent = new Intent(context, CreateChatActivity.class);
        intent.putExtra("listType", listType);
        return intent;
    }

    public static Intent getSelectCountriesIntent(final Context c, String countryLetters) {
        Intent intent = new Intent(c, SelectCountryActivity.class);
        intent.putExtra(EXTRA_COUNTRY, countryLetters);
        return intent;
    }

    /**
     * The output file Uri is attached only when some activity can handle the capture action.
     * Otherwise the bare intent is returned, and starting it would throw
     * ActivityNotFoundException.
     */
    public static Intent getCameraIntent(Context context, String saveFilePath) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(saveFilePath)));
        }
        return takePictureIntent;
    }

    /**
     * Stores path under the literal key "path", which CroppingScreen must read with that exact
     * string.
     */
    public static Intent getCropScreenIntent(Context context, String path) {
        Intent start = new Intent(context, CroppingScreen.class);
        start.putExtra("path", path);
        return start;
    }

    /**
     * Opens the system app-details screen for this package by building a package-scheme Uri from
     * the package name, and starts it directly.
     */
    public static void showApplicationSettings(FragmentActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
