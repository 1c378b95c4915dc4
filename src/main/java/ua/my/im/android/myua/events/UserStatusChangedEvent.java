/*
 * Carries one public int status, which is zero until a sender assigns it.
 */
package ua.my.im.android.myua.events;

public class UserStatusChangedEvent {

    public int status;

}
