/*
 * Bridges the websocket RosterCallback to subclass hooks that run, via a Handler, on the thread
 * that built the callback. A success carrying an ErrorResp is routed to onErrorResp. error first
 * runs the base class handling on the calling thread, then posts onErrorResp.
 */
package ua.my.im.android.myua.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.websocket.RosterCallback;

public abstract class RadiusRosterCallback<T extends RosterObject> extends RosterCallback<T> {

    private final Context context;
    private final Handler handler;

    public RadiusRosterCallback(Context ctx) {
        this.context = ctx;
        handler = new Handler();
    }

    @Override
    public void success(final T object) {
        Log.e("venues", " -- success -- ");
        // A null context or null object drops the success, and no hook runs.
        if (this.context != null && object != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (object instanceof ErrorResp) {
                        onErrorResp((ErrorResp) object);
                    } else {
                        onSuccessResp(object);
                    }
                }
            });
        }
    }

    @Override
    public void error(final ErrorResp error) {
        Log.e("venues", " -- error -- ");
        // Base handling happens synchronously, before the hook is queued.
        super.error(error);
        if (this.context != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onErrorResp(error);
                }
            });
        }
    }

    public abstract void onErrorResp(ErrorResp error);

    public abstract void onSuccessResp(T object);
}
