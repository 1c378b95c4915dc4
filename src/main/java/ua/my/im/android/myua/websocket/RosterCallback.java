package ua.my.im.android.myua.websocket;

import android.util.Log;

import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.roster.ErrorResp;

/**
 * Receives the reply to one socket request. Both methods run on the main thread.
 */
public abstract class RosterCallback<T extends RosterObject> {

    public abstract void success(T object);

    public void error(ErrorResp error) {
        Log.w("WS-MyUa", "error " + (error == null ? null : error.code + " " + error.message));
    }
}
