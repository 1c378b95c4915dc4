/*
 * Callback pair reporting either plain completion or failure carrying an ErrorResp.
 */
package ua.my.im.android.myua.screens.listeners;

import ua.my.im.android.myua.objects.roster.ErrorResp;

public interface BaseCallerCallback {
    void success();
    void error(ErrorResp error);
}
