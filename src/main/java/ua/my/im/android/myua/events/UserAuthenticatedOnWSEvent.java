/*
 * Holds no data, so a receiver can tell it apart only by class.
 */
package ua.my.im.android.myua.events;

public class UserAuthenticatedOnWSEvent {

    public UserAuthenticatedOnWSEvent() {
    }

}
