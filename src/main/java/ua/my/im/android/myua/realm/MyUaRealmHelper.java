/*
 * Builds Realm configurations that differ only in file name, each placed in the directory Realm
 * picks for the given context. The message and contact helpers extend this class to reach these
 * builders. Each call builds a new configuration object.
 */
package ua.my.im.android.myua.realm;

import android.content.Context;

import io.realm.RealmConfiguration;

public class MyUaRealmHelper {

    /**
     * Has the same value as ROSTER_CONTACTS_TABLE, so configurations built with either constant
     * open the same file.
     */
    public static final String ROSTER_PHONE_CONTACTS_TABLE = "rostercontacts.realm";
    public static final String ROSTER_CONTACTS_TABLE = "rostercontacts.realm";
    public static final String ROSTER_MESSAGES_TABLE = "rostermessages.realm";
    public static final String ROSTER_ROOMS_TABLE = "rosterrooms.realm";
    public static final String ROSSTER_MESSAGES_VENUE_FILE = "rostermessagesvenue.realm";

    /**
     * RealmContactHelper also stores its contacts through this configuration.
     */
    public static RealmConfiguration getRoomConfiguration(Context mContext) {
        return new RealmConfiguration.Builder(mContext)
                .name(ROSTER_ROOMS_TABLE)
                .build();
    }
    public static RealmConfiguration getMessagesConfiguration(Context mContext) {
        return new RealmConfiguration.Builder(mContext)
                .name(ROSTER_MESSAGES_TABLE)
                .build();
    }
    public static RealmConfiguration getPhoneContactsConfiguration(Context mContext) {
        return new RealmConfiguration.Builder(mContext)
                .name(ROSTER_PHONE_CONTACTS_TABLE)
                .build();
    }

    public static RealmConfiguration getMessagesVenueConfiguration(Context mContext) {
        return new RealmConfiguration.Builder(mContext)
                .name(ROSSTER_MESSAGES_VENUE_FILE)
                .build();
    }
}
