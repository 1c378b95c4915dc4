/*
 * Turns each completed HTTP request from the async client into a call of onSuccessResp or
 * onErrorResp. onCompleted posts the work to a Handler and classifies the parsed result: a decoded
 * ErrorResp, or else CallerBase.checkForErrors over exception, status and result. Errors go
 * through onError, which first raises a non-cancelable dialog when the server reports the account
 * blocked by the system.
 */
package ua.my.im.android.myua.api;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.callers.CallerBase;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.screens.activities.LoginActivity;

public abstract class BaseAsyncCallback<V extends RosterObject> extends AsyncHttpClient.RequestCallbackBase<V> {

    private final Context context;
    /**
     * Created with the object, so the Handler is tied to the Looper of the constructing thread and
     * every subclass callback runs there. Construction therefore needs a thread with a Looper.
     */
    Handler handler = new Handler();

    public BaseAsyncCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCompleted(final Exception e, final AsyncHttpResponse source, final V result) {

        // With a null context the response is dropped and neither subclass method runs.
        if (this.context != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        if (result instanceof ErrorResp) {
                            onError((ErrorResp) result);
                        } else {
                            // A non-error result still fails if an exception was set or the status
                            // is not 200.
                            ErrorResp er = CallerBase.checkForErrors(e, source, result);
                            if (er == null) {
                                onSuccessResp(result);
                            } else {
                                onError(er);
                            }
                        }
                    } else {
                        // With no result the two-argument check decides. If there was no exception
                        // and the status was 200 it returns null, so onErrorResp can receive null.
                        onError(CallerBase.checkForErrors(e, source));
                    }
                }
            });
        }
    }

    public void onError(ErrorResp error) {
        if (error != null && error.code == EnumConstants.ERROR_CODE_BLOCKED_BY_SYSTEM) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.informer_profile_title_banned)
                    .setMessage(R.string.informer_profile_message_banned)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On the login screen the dialog only closes; on any other screen
                            // PreferenceHelper.userBlocked is called with the context.
                            if (context instanceof LoginActivity) {
                                dialog.dismiss();
                            } else {
                                PreferenceHelper.userBlocked(context);
                            }
                        }
                    })
                    .create()
                    .show();
        }
        // Runs right away for every error, the blocked case included, without waiting for the
        // dialog button.
        onErrorResp(error);
    }

    public abstract void onErrorResp(ErrorResp error);

    public abstract void onSuccessResp(V result);
}
