/*
 * Has no fields, so a receiver learns nothing beyond its type.
 */
package ua.my.im.android.myua.events;

public class MainProfileCreatedEvent {

    public MainProfileCreatedEvent() {}

}
