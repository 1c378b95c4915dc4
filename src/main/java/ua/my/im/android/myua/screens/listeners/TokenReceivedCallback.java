/*
 * Callback receiving a token string once one has been obtained.
 */
package ua.my.im.android.myua.screens.listeners;

public interface TokenReceivedCallback {
    void tokenReceived(String token);
}
