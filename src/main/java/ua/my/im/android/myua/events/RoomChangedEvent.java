/*
 * Holds no data; receivers can distinguish it only by its class.
 */
package ua.my.im.android.myua.events;

public class RoomChangedEvent {

    public RoomChangedEvent() {
    }
}
