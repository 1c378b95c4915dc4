/*
 * Wraps each contact-roster request to the server: the request object is built, serialized by
 * RosterObjectHydrator and sent with MyUaApi.sendIDRequestWithToken. Every reply is checked with
 * checkForErrors. Any error goes straight to the caller's callback. Otherwise the returned contact
 * or contacts are written to local storage through RealmContactHelper. Only after that write has
 * called back does the caller get success() and, in most paths, a ContactsChangedEvent on the
 * default EventBus, so listeners that reload from storage see the new data.
 */
package ua.my.im.android.myua.api.callers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.events.ContactsChangedEvent;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.roster.AddContact;
import ua.my.im.android.myua.objects.roster.AddToSpam;
import ua.my.im.android.myua.objects.roster.BlockContact;
import ua.my.im.android.myua.objects.roster.Contact;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.ContactResp;
import ua.my.im.android.myua.objects.roster.Contacts;
import ua.my.im.android.myua.objects.roster.ContactsByUserIds;
import ua.my.im.android.myua.objects.roster.ContactsResp;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.UnBlockContact;
import ua.my.im.android.myua.objects.roster.UpdateContact;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.realm.RealmContactHelper;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;

public class ContactsCaller extends CallerBase {

    /**
     * Runs a roster sync from the given timestamp. If the local write succeeds, the server time in
     * the reply becomes the next sync timestamp, so later calls only ask for changes after it.
     */
    public static void getContacts(@NonNull final Context context, long timestamp, final int registerType,
                                   final BaseCallerCallback callback) {
        Contacts getContacts = new Contacts();
        getContacts.syncTime = timestamp;
        getContacts.registerType = registerType;

        // The request is asynchronous, so this method returns before any callback runs; all
        // results arrive through the callback passed in.
        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(getContacts), new AsyncHttpClient.RequestCallbackBase<ContactsResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final ContactsResp contactsResp) {
                // A non-null ErrorResp means the transport or the server failed; nothing is stored
                // and no event is posted in that case.
                ErrorResp errorResp = checkForErrors(e, source, contactsResp);
                if (errorResp != null) {
                    callback.error(errorResp);
                } else {
                    // The clock offset is recorded before the storage write and even if that write
                    // later fails. Example: local time 1,000,500 ms and serverTime 1,000,000 ms
                    // store a diff of 500.
                    PreferenceHelper.setTimestampDiff(System.currentTimeMillis() - contactsResp.serverTime);
                    RealmContactHelper.addContacts(context, contactsResp, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            // A failed write is reported with ERROR_CODE_STORAGE_ERROR. It returns
                            // early, so the sync timestamp is not advanced and the same range is
                            // fetched again on the next call.
                            if (!success) {
                                ErrorResp storageError = new ErrorResp();
                                storageError.code = EnumConstants.ERROR_CODE_STORAGE_ERROR;
                                callback.error(storageError);
                                return;
                            }
                            // Saved only after the contacts are stored, so the timestamp never
                            // runs ahead of the data actually on the device.
                            PreferenceHelper.setContactsTimestamp(contactsResp.serverTime);
                            callback.success();
                            // The caller is told first; the broadcast event is then skipped for
                            // REGISTER_TYPE_REGISTERED and posted for every other register type.
                            if (registerType != EnumConstants.REGISTER_TYPE_REGISTERED) EventBus.getDefault().post(new ContactsChangedEvent());
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up one contact by id, by userId, or by both; an empty or null argument is left unset
     * on the request rather than sent as an empty value.
     */
    public static void getContactById(@NonNull final Context context, String id, String userId, final BaseCallerCallback callback) {
        Contact contact = new Contact();
        if (!TextUtils.isEmpty(id)) contact.id = id;
        if (!TextUtils.isEmpty(userId)) contact.userId = userId;

        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(contact), new AsyncHttpClient.RequestCallbackBase<ContactResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final ContactResp result) {
                ErrorResp errorResp = checkForErrors(e, source, result);
                if (errorResp != null) {
                    callback.error(errorResp);
                } else {
                    // The stored contact is the one the server returned, not the arguments passed
                    // in; callback must be non-null here because it is not checked.
                    RealmContactHelper.addContact(context, result.contact, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            callback.success();
                            EventBus.getDefault().post(new ContactsChangedEvent());
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the server to add the user with this userId as a contact. The contact it returns is
     * then stored locally, just as getContactById does.
     */
    public static void addContact(@NonNull final Context context, String userId, final BaseCallerCallback callback) {
        ContactEntity contactEntity = new ContactEntity();
        contactEntity.userId = userId;

        AddContact addContact = new AddContact();
        addContact.contact = contactEntity;

        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(addContact), new AsyncHttpClient.RequestCallbackBase<ContactResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final ContactResp result) {
                ErrorResp errorResp = checkForErrors(e, source, result);
                if (errorResp != null) {
                    callback.error(errorResp);
                } else {
                    RealmContactHelper.addContact(context, result.contact, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            callback.success();
                            EventBus.getDefault().post(new ContactsChangedEvent());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a block request for userId and stores the updated contact from the reply, so the local
     * copy picks up the blocked state the server reports.
     */
    public static void blockContact(@NonNull final Context context, String userId, final BaseCallerCallback callback) {
        BlockContact blockContact = new BlockContact();
        blockContact.userId = userId;

        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(blockContact), new AsyncHttpClient.RequestCallbackBase<ContactResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final ContactResp result) {
                ErrorResp errorResp = checkForErrors(e, source, result);
                if (errorResp != null) {
                    callback.error(errorResp);
                } else {
                    RealmContactHelper.addContact(context, result.contact, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            callback.success();
                            EventBus.getDefault().post(new ContactsChangedEvent());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the unblock counterpart of blockContact and stores the contact record the server
     * returns.
     */
    public static void unblockContact(@NonNull final Context context, String userId, final BaseCallerCallback callback) {
        UnBlockContact unblock = new UnBlockContact();
        unblock.userId = userId;

        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(unblock), new AsyncHttpClient.RequestCallbackBase<ContactResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final ContactResp result) {
                ErrorResp errorResp = checkForErrors(e, source, result);
                if (errorResp != null) {
                    callback.error(errorResp);
                } else {
                    RealmContactHelper.addContact(context, result.contact, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            callback.success();
                            EventBus.getDefault().post(new ContactsChangedEvent());
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks userId as spam on the server. Once the returned contact is stored, it also removes
     * that user's chat-list entry and all stored messages for it before reporting success.
     */
    public static void addToSpamContact(@NonNull final Context context, String userId, final BaseCallerCallback callback) {
        AddToSpam spam = new AddToSpam();
        spam.userId = userId;

        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(spam), new AsyncHttpClient.RequestCallbackBase<ContactResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final ContactResp result) {
                ErrorResp errorResp = checkForErrors(e, source, result);
                if (errorResp != null) {
                    callback.error(errorResp);
                } else {
                    RealmContactHelper.addContact(context, result.contact, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            // grab chatUpdate object and delete it and all messages
                            Realm realmCU = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(context));
                            // The chat entry and the messages are matched by feedId equal to the
                            // contact's userId from the server reply, not to the userId argument.
                            ChatUpdateRealm chatUpdate = realmCU.where(ChatUpdateRealm.class)
                                    .equalTo("feedId", result.contact.userId)
                                    .findFirst();
                            // A write transaction is opened only when a matching entry exists, so
                            // a user with no chat causes no empty transaction.
                            if (chatUpdate != null) {
                                // delete that object
                                realmCU.beginTransaction();
                                chatUpdate.removeFromRealm();
                                realmCU.commitTransaction();
                            }
                            // Each Realm instance opened here is closed on this path before the
                            // next one is opened, so no instance is left open after the method
                            // completes.
                            realmCU.close();

                            // delete messages
                            Realm realmMessages = Realm.getInstance(MyUaRealmHelper.getMessagesConfiguration(context));
                            // Messages live in a separate Realm configuration from chat updates,
                            // so a second instance is needed for them.
                            RealmResults<MessageRealm> messages = realmMessages.where(MessageRealm.class)
                                    .equalTo("feedId", result.contact.userId)
                                    .findAll();
                            // The size check skips the transaction when the user has no stored
                            // messages.
                            if (messages != null && messages.size() > 0) {
                                realmMessages.beginTransaction();
                                // Inside the transaction, clearing the query results deletes those
                                // message objects from the messages Realm.
                                messages.clear();
                                realmMessages.commitTransaction();
                            }
                            realmMessages.close();

                            // Reached only after both deletions have been committed, so a listener
                            // reacting to the event already sees the chat and its messages gone.
                            callback.success(); // spam contact added
                            EventBus.getDefault().post(new ContactsChangedEvent());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the caller's edited ContactEntity to the server and stores the contact the server
     * returns in place of the local one.
     */
    public static void updateContact(@NonNull final Context context, ContactEntity contactEntity, final BaseCallerCallback callback) {
        UpdateContact contact = new UpdateContact();
        contact.contact = contactEntity;

        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(contact), new AsyncHttpClient.RequestCallbackBase<ContactResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final ContactResp result) {
                ErrorResp errorResp = checkForErrors(e, source, result);
                if (errorResp != null) {
                    callback.error(errorResp);
                } else {
                    RealmContactHelper.addContact(context, result.contact, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            callback.success();
                            EventBus.getDefault().post(new ContactsChangedEvent());
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the main-profile records for a list of user ids and stores them like a sync does.
     * Unlike the other methods, callback may be null here.
     */
    public static void getContactsByUserIds(final MyUaApplication context,
                                            final ArrayList<String> userIds, final BaseCallerCallback callback) {
        ContactsByUserIds contactsByUserIds = new ContactsByUserIds();
        // Always asks for PROFILE_TYPE_MAIN; there is no parameter to choose another profile type.
        contactsByUserIds.profileType = EnumConstants.PROFILE_TYPE_MAIN;
        contactsByUserIds.userIds = userIds;

        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(contactsByUserIds),
                new AsyncHttpClient.RequestCallbackBase<ContactsResp>() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final ContactsResp result) {
                ErrorResp errorResp = checkForErrors(e, source, result);
                if (errorResp != null) {
                    // Each callback use is null-guarded, so a caller can fire this request without
                    // listening for the result.
                    if (callback != null)
                        callback.error(errorResp);
                } else {
                    RealmContactHelper.addContacts(context, result, new ObjectsUpdatedCallback() {
                        @Override
                        public void objectsUpdated(boolean success) {
                            if (!success) {
                                ErrorResp storageError = new ErrorResp();
                                storageError.code = EnumConstants.ERROR_CODE_STORAGE_ERROR;
                                if (callback != null)
                                    callback.error(storageError);
                                return;
                            }
                            // No timestamp is updated here, unlike getContacts, so this lookup
                            // does not change where the next roster sync starts.
                            if (callback != null)
                                callback.success();
                            // The event is posted even with a null callback, so screens still
                            // refresh after a background lookup.
                            EventBus.getDefault().post(new ContactsChangedEvent());
                        }
                    });
                }
            }
        });
    }
}
