/*
 * Wraps one MessageReceived object, set only by the constructor; the getter returns that same
 * reference, with no copy made.
 */
package ua.my.im.android.myua.events;

import ua.my.im.android.myua.objects.roster.MessageReceived;

public class MessageReceivedEvent {

    private MessageReceived messageReceived;

    public MessageReceivedEvent(MessageReceived messageReceived) {
        this.messageReceived = messageReceived;
    }

    public MessageReceived getMessageReceived() {
        return messageReceived;
    }
}
