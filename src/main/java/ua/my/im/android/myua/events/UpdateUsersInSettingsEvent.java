/*
 * Fieldless class; the type is all a receiver gets from it.
 */
package ua.my.im.android.myua.events;

public class UpdateUsersInSettingsEvent {

    public UpdateUsersInSettingsEvent() {
    }
}
