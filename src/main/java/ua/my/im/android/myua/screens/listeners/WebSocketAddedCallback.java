/*
 * Callback reporting that a web socket connected, or that it could not connect.
 */
package ua.my.im.android.myua.screens.listeners;

public interface WebSocketAddedCallback {
    void webSocketConnected();
    void cannotConnect();
}
