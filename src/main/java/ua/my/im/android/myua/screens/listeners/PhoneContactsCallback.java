/*
 * Callback handing over a list of ContactEntity objects collected as local contacts.
 */
package ua.my.im.android.myua.screens.listeners;

import java.util.ArrayList;

import ua.my.im.android.myua.objects.roster.ContactEntity;

public interface PhoneContactsCallback {
    void localContacts(ArrayList<ContactEntity> contacts);
}
