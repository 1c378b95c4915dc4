/*
 * Callback receiving the ref string of one message once it is saved.
 */
package ua.my.im.android.myua.screens.listeners;

public interface MessageSavedCallback {
    void messageSaved(String ref);
}
