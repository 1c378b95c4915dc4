/*
 * Empty payload: the class type is its whole signal to a receiver.
 */
package ua.my.im.android.myua.events;

public class MessageSentEvent {

    public MessageSentEvent() {
    }

}
