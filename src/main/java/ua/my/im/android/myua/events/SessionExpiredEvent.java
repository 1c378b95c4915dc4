/*
 * Fieldless event whose meaning lies entirely in its type for receivers.
 */
package ua.my.im.android.myua.events;

public class SessionExpiredEvent {

    public SessionExpiredEvent() {
    }
}
