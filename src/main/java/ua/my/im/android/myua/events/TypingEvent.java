/*
 * Holds the Typing object given to the constructor and hands back that reference.
 */
package ua.my.im.android.myua.events;

import ua.my.im.android.myua.objects.roster.Typing;

public class TypingEvent {

    private Typing typing;

    public TypingEvent(Typing typing) {
        this.typing = typing;
    }

    public Typing getTyping() {
        return typing;
    }
}
