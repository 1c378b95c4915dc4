/*
 * Fieldless class; a receiver reacts to its type alone, with no data attached.
 */
package ua.my.im.android.myua.events;

public class NetworkConnectedEvent {

    public NetworkConnectedEvent() {
    }
}
