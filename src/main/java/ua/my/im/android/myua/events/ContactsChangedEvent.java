/*
 * Holds no fields, so only its type tells a receiver anything.
 */
package ua.my.im.android.myua.events;

public class ContactsChangedEvent {

    public ContactsChangedEvent() {
    }

}
