/*
 * Fieldless class; a receiver can react to its type and nothing more.
 */
package ua.my.im.android.myua.events;

public class ExitAppEvent {

    public ExitAppEvent() {}
}
