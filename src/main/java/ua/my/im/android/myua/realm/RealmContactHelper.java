/*
 * Upserts roster contacts into the Realm opened with the rooms configuration. Both methods post
 * their work to the main looper and do all writes inside one transaction. They report true to the
 * callback only after that transaction succeeds. Before a contact is written, stored rows with the
 * same non-empty userId but a different id are removed, so that userId is left with a single row
 * after the write.
 */
package ua.my.im.android.myua.realm;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.ContactsResp;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;

public class RealmContactHelper extends MyUaRealmHelper{

    /**
     * Writes every contact in contactsResp.contacts in a single transaction.
     */
    public static void addContacts(final Context context, final ContactsResp contactsResp,
                                   final ObjectsUpdatedCallback objectsUpdatedCallback) {
        // With no context there is no looper to post to, so the callback gets false at once and
        // nothing is written.
        if (context == null) {
            if (objectsUpdatedCallback != null) {
                objectsUpdatedCallback.objectsUpdated(false);
            }
            return;
        }

        // The transaction runs later on the main thread rather than on the caller's stack, so this
        // method returns before anything is stored.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm = Realm.getInstance(getRoomConfiguration(context));
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // contactsResp.contacts is read only when the posted runnable runs, so the
                        // write sees the list as it is at that moment.
                        int contactSize = contactsResp.contacts.size();
                        for (int i = 0; i < contactSize; i++) {
                            final ContactEntity contactEntity = contactsResp.contacts.get(i);
                            // A null or empty userId skips the duplicate check, and the contact is
                            // written by its id alone.
                            if (!TextUtils.isEmpty(contactEntity.userId)) {
                                final RealmResults<ContactEntityRealm> idUsers =
                                        realm.where(ContactEntityRealm.class)
                                        .equalTo("userId", contactEntity.userId).findAll();
                                // Example: a stored row with id a and userId u1, and an incoming
                                // contact with id b and userId u1. Row a is deleted and b is
                                // written. If the incoming id were a instead, the row would be
                                // kept and then updated in place.
                                if (idUsers.size() == 1) {
                                    final ContactEntityRealm idContactEntity =
                                            idUsers.first();
                                    // drop a stale entry for the same user under another id
                                    if (!idContactEntity.getId().equals(contactEntity.id)) {
                                        idContactEntity.removeFromRealm();
                                    }
                                } else if (idUsers.size() > 1) {
                                    // With two or more rows for this userId, all of them are
                                    // deleted whatever their ids, and the incoming contact is
                                    // written fresh.
                                    idUsers.clear();
                                }
                            }
                            ContactEntityRealm realmEntity =
                                    new ContactEntityRealm(contactEntity);
                            // copyToRealmOrUpdate replaces the row with the same primary key if
                            // there is one, and inserts a new row otherwise.
                            realm.copyToRealmOrUpdate(realmEntity);
                        }
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        // Only success is reported; if the transaction throws, the callback is not
                        // called at all.
                        if (objectsUpdatedCallback != null) {
                            objectsUpdatedCallback.objectsUpdated(true);
                        }
                    }
                });
                mRealm.close();
            }
        });
    }
    /**
     * Single-contact form of addContacts with the same duplicate-userId handling. Here the context
     * is used before any null check, so it must be non-null.
     */
    public static void addContact(final Context context, final ContactEntity contactEntity,
                                   final ObjectsUpdatedCallback objectsUpdatedCallback) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm mRealm = Realm.getInstance(getRoomConfiguration(context));
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (!TextUtils.isEmpty(contactEntity.userId)) {
                            final RealmResults<ContactEntityRealm> idUsers =
                                    realm.where(ContactEntityRealm.class)
                                            .equalTo("userId", contactEntity.userId).findAll();
                            if (idUsers.size() == 1) {
                                final ContactEntityRealm idContactEntity =
                                        idUsers.first();
                                // drop a stale entry for the same user under another id
                                if (!idContactEntity.getId().equals(contactEntity.id)) {
                                    idContactEntity.removeFromRealm();
                                }
                            } else if (idUsers.size() > 1) {
                                idUsers.clear();
                            }
                        }
                        ContactEntityRealm realmEntity =
                                new ContactEntityRealm(contactEntity);
                        realm.copyToRealmOrUpdate(realmEntity);
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        if (objectsUpdatedCallback != null) {
                            objectsUpdatedCallback.objectsUpdated(true);
                        }
                    }
                });
                mRealm.close();
            }
        });
    }
}
