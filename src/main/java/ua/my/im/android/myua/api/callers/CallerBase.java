/*
 * Converts the outcome of an HTTP request into an ErrorResp, or null when it succeeded. Success
 * means no exception, status 200 and, in the three-argument form, a non-null result. A
 * RosterException keeps its server code and message; any other failure gets code 600 with the
 * exception message or "unhandled exception".
 */
package ua.my.im.android.myua.api.callers;

import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpResponse;

import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.RosterException;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.roster.ErrorResp;

public class CallerBase {

    public static ErrorResp checkForErrors(Exception e, AsyncHttpResponse source,
                                           RosterObject result) {
        ErrorResp errorResp;
        // Short-circuit order matters: source.code() is read only when e is null, so source may be
        // null only alongside an exception.
        if (e != null || source.code() != ApiConstants.SUCCESS || result == null) {
            errorResp = new ErrorResp();
            if (e != null) {
                if (e instanceof RosterException) {
                    RosterException exception = (RosterException) e;
                    errorResp.code = exception.getCode();
                    errorResp.message = e.getMessage();
                } else {
                    errorResp.code = 600;
                    errorResp.message = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "unhandled exception";
                }
            } else {
                // Example: no exception with status 404 gives code 600 and "unhandled exception".
                // Status 200 with a null result gives the same.
                errorResp.code = 600;
                errorResp.message = "unhandled exception";
            }
        } else {
            errorResp = null;
        }
        return errorResp;
    }

    public static ErrorResp checkForErrors(Exception e, AsyncHttpResponse source) {
        ErrorResp errorResp;
        // Same rules without the result check, for callers that have no parsed object.
        if (e != null || source.code() != ApiConstants.SUCCESS) {
            errorResp = new ErrorResp();
            if (e != null) {
                if (e instanceof RosterException) {
                    RosterException exception = (RosterException) e;
                    errorResp.code = exception.getCode();
                    errorResp.message = e.getMessage();
                } else {
                    errorResp.code = 600;
                    errorResp.message = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "unhandled exception";
                }
            } else {
                errorResp.code = 600;
                errorResp.message = "unhandled exception";
            }
        } else {
            errorResp = null;
        }
        return errorResp;
    }
}
