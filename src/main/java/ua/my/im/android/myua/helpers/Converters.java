/*
 * Turns a stored ContactEntityRealm into a plain ContactEntity. It copies the scalar fields and
 * unwraps each StringRealm list into a new ArrayList of strings.
 */
package ua.my.im.android.myua.helpers;

import java.util.ArrayList;

import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;
import ua.my.im.android.myua.objects.roster.ContactEntity;

public class Converters {

    /**
     * contactRealm and its email and phone lists must be non-null, or the getters or the for-each
     * loops throw NullPointerException.
     */
    public static ContactEntity convertContactToEntity(ContactEntityRealm contactRealm) {

        ContactEntity contact = new ContactEntity();

        contact.name = contactRealm.getName();
        contact.status = contactRealm.getStatus();
        contact.created = contactRealm.getCreated();

        contact.email = new ArrayList<>();
        for (StringRealm str : contactRealm.getEmail()) {
            contact.email.add(str.getString());
        }

        // Both id and userId are taken from getUserId(), so the two fields of the result always
        // hold the same value.
        contact.id = contactRealm.getUserId();

        contact.phone = new ArrayList<>();
        for (StringRealm str : contactRealm.getPhone()) {
            contact.phone.add(str.getString());
        }

        contact.photo = contactRealm.getPhoto();
        contact.userId = contactRealm.getUserId();
        contact.thumbnail = contactRealm.getThumbnail();

        contact.updated = contactRealm.getUpdated();

        return contact;

    }
}
