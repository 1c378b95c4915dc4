/*
 * Listener for login steps: an SMS reply with the phone number parts and a code, successful
 * registration, and token receipt.
 */
package ua.my.im.android.myua.screens.listeners;

public interface OnLoginActivityListener {
    void sendSmsResponse(String phoneNumber, int phoneCode, String numberWithoutCode, int code);

    void successRegisterResponse();

    void tokenReceived();
}
