/*
 * No fields at all, so the type itself is the entire message.
 */
package ua.my.im.android.myua.events;

public class NoNetworkEvent {

    public NoNetworkEvent() {
    }
}
