/*
 * Keeps a Realm store of phone-book contacts and tracks which ones have been sent to the server.
 * addContacts stores contacts not yet stored, getContactsToSendToWS reads those whose sent flag is
 * false and turns them into plain ContactEntity objects through formEntityFromRealm, markAllAsSent
 * sets the flag once they are sent, and updateContacts writes server-assigned ids back. Each
 * public method with a callback does its work on a new thread, opens and closes its own Realm, and
 * reports through the callback on that thread.
 */
package ua.my.im.android.myua.realm;

import android.content.Context;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import ua.my.im.android.myua.objects.realm.PhoneContactEntityRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.ContactsResp;
import ua.my.im.android.myua.phone.contacts.AndroidContact;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;
import ua.my.im.android.myua.screens.listeners.PhoneContactsCallback;

public class RealmPhoneContactHelper extends MyUaRealmHelper {

    @SuppressWarnings("JavaDoc")
    public static void addContacts(final Context context, final ArrayList<AndroidContact> contacts, final ObjectsUpdatedCallback objectsUpdatedCallback) {
        // The caller returns at once, and completion is known only through objectsUpdatedCallback,
        // which runs on this worker thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getPhoneContactsConfiguration(context));
                realm.beginTransaction();
                for (AndroidContact contact : contacts) {
                    // A contact is matched by its lookupKey against the stored id, so contacts
                    // already stored are skipped and never overwritten.
                    PhoneContactEntityRealm phoneContactEntityRealm = realm.where(PhoneContactEntityRealm.class).equalTo("id", contact.lookupKey).findFirst();
                    if (phoneContactEntityRealm == null) {
                        realm.copyToRealmOrUpdate(new PhoneContactEntityRealm(contact));
                    }
                }
                realm.commitTransaction();
                realm.close();
                objectsUpdatedCallback.objectsUpdated(true);
            }
        });
        t.start();
    }

    @SuppressWarnings("JavaDoc")
    public static void getContactsToSendToWS(final Context context, final PhoneContactsCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getPhoneContactsConfiguration(context));
                // The query runs inside a transaction, but nothing is written, so the commit below
                // changes no data.
                realm.beginTransaction();
                RealmResults<PhoneContactEntityRealm> contactsRealm = realm.where(PhoneContactEntityRealm.class).equalTo("sent", false).findAll();
                ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
                for (PhoneContactEntityRealm contactRealm : contactsRealm) {
                    // Each result is copied into a plain ContactEntity because Realm objects can
                    // no longer be read once the Realm is closed, while the callback gets the list
                    // after close.
                    contacts.add(formEntityFromRealm(contactRealm));
                }
                realm.commitTransaction();
                realm.close();
                callback.localContacts(contacts);
            }
        });

        t.start();
    }

    /**
     * Copies one stored contact into a detached ContactEntity; email and phone always become
     * lists, empty when the stored list is null or empty.
     */
    public static ContactEntity formEntityFromRealm(PhoneContactEntityRealm realmEntity) {
        ContactEntity contact = new ContactEntity();
        contact.email = new ArrayList<String>();
        if (realmEntity.getEmail() != null && realmEntity.getEmail().size() > 0) {
            for (StringRealm string : realmEntity.getEmail()) {
                contact.email.add(string.getString());
            }
        }
        contact.phone = new ArrayList<String>();
        if (realmEntity.getPhone() != null && realmEntity.getPhone().size() > 0) {
            for (StringRealm string : realmEntity.getPhone()) {
                contact.phone.add(string.getString());
            }
        }
        contact.id = realmEntity.getId();
        contact.name = realmEntity.getName();
        // Empty or null vkontakteId and skype values are not copied, so these fields keep whatever
        // a new ContactEntity holds.
        if (!TextUtils.isEmpty(realmEntity.getVkontakteId())) contact.vkontakteId = realmEntity.getVkontakteId();
        if (!TextUtils.isEmpty(realmEntity.getSkype())) contact.skype = realmEntity.getSkype();
        return contact;
    }

    @SuppressWarnings("JavaDoc")
    public static void markAllAsSent(final Context context) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getPhoneContactsConfiguration(context));
                realm.beginTransaction();
                RealmResults<PhoneContactEntityRealm> contactsRealm = realm.where(PhoneContactEntityRealm.class)
                        .equalTo("sent", false).findAll();
                // The loop ends only when the query results become empty, so it depends on each
                // record dropping out of the sent == false results after setSent(true); no
                // callback is given, so callers cannot tell when this finishes.
                while (contactsRealm.size() > 0) {
                    PhoneContactEntityRealm contactRealm = contactsRealm.first();
                    contactRealm.setSent(true);
                    realm.copyToRealmOrUpdate(contactRealm);
                }
                realm.commitTransaction();
                realm.close();
            }
        });

        t.start();
    }

    /**
     * Writes ids returned by the server back onto stored contacts, matching them by name rather
     * than by id.
     */
    public static void updateContacts(final Context context, final ContactsResp contactsResp, final ObjectsUpdatedCallback objectsUpdatedCallback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(getPhoneContactsConfiguration(context));
                realm.beginTransaction();
                for (ContactEntity contactEntity : contactsResp.contacts) {
                    PhoneContactEntityRealm phoneContactEntityRealm =
                            realm.where(PhoneContactEntityRealm.class).equalTo("name", contactEntity.name).findFirst();
                    if (phoneContactEntityRealm != null) {
                        phoneContactEntityRealm.setId(contactEntity.id);
                        realm.copyToRealmOrUpdate(phoneContactEntityRealm);
                    }

                }
                realm.commitTransaction();
                realm.close();
                objectsUpdatedCallback.objectsUpdated(true);

            }
        });
        t.start();
    }
}
