/*
 * Carries one id string, fixed at construction by the final field.
 */
package ua.my.im.android.myua.events;

public class MessageChangedEvent {

    public final String id;

    public MessageChangedEvent(final String _id) {
        id = _id;
    }
}
