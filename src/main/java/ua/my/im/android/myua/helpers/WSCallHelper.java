/*
 * Requests the contact roster changed since a sync time. It encodes a Contacts record to Erlang
 * term bytes, sends it through MyUaApi with the token, and routes the typed reply to the caller's
 * callback.
 */
package ua.my.im.android.myua.helpers;

import android.support.v4.app.FragmentActivity;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.Contacts;
import ua.my.im.android.myua.objects.roster.ContactsResp;
import ua.my.im.android.myua.screens.listeners.RestBinaryCallback;

public class WSCallHelper {

    public static void getContacts(final FragmentActivity context,
            final RestBinaryCallback<ContactsResp> callback,
            long syncTime) {

        Contacts getContacts = new Contacts();
        getContacts.syncTime = syncTime;
        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(getContacts),
                new AsyncHttpClient.RequestCallbackBase<ContactsResp>() {

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, ContactsResp result) {
                // Exactly one callback method runs per reply. error runs on a transport exception
                // or on any status other than ApiConstants.SUCCESS; otherwise success runs with
                // the ContactsResp result.
                if (e != null) {
                    callback.error();
                } else {
                    if (source.code() == ApiConstants.SUCCESS) {
                        callback.success(result);
                    } else {
                        callback.error();
                    }
                }
            }
        });
    }
}
