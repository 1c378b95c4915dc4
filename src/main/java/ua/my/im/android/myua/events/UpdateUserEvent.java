/*
 * Carries nothing but its type; there is no payload to read.
 */
package ua.my.im.android.myua.events;

public class UpdateUserEvent {

    public UpdateUserEvent() {
    }
}
