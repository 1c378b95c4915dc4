/*
 * Callback delivering either the RosterObject reply for a created room or an ErrorResp.
 */
package ua.my.im.android.myua.screens.listeners;

import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.roster.ErrorResp;

public interface RoomChangedCallback {
    void created(RosterObject response);
    void error(ErrorResp error);
}
