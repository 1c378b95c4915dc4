package ua.my.im.android.myua.screens.listeners;

/**
 * Callbacks from the login flow: SMS sent, registration succeeded, token received.
 */
public interface OnLoginActivityListener {
    void sendSmsResponse(String string, int duration, String phone, int requestId);

    void successRegisterResponse();

    void tokenReceived();
}
