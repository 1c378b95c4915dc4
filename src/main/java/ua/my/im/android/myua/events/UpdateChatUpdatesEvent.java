/*
 * No fields, so a receiver can act on its type alone.
 */
package ua.my.im.android.myua.events;

public class UpdateChatUpdatesEvent {

    public UpdateChatUpdatesEvent() {
    }

}
