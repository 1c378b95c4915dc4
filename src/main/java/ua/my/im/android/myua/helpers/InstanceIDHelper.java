/*
 * Fetches a GCM registration token off the main thread and reports it. doInBackground requests the
 * token for the sender id held in string resources, stores it through PreferenceHelper and returns
 * it. onPostExecute runs on the main thread and calls the callback only when the token is
 * non-empty.
 */
package ua.my.im.android.myua.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import ua.my.im.android.myua.R;
import ua.my.im.android.myua.screens.listeners.TokenReceivedCallback;

public class InstanceIDHelper {

    public static void getGcmTokenInBackground(final Context mContext, final TokenReceivedCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    InstanceID instanceID = InstanceID.getInstance(mContext);
                    token = instanceID.getToken(mContext.getString(R.string.sender_id),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    PreferenceHelper.setGCMToken(token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return token;
            }

            @Override
            protected void onPostExecute(String s) {
                // callback may be null; the token is still saved in that case.
                if (callback != null && !TextUtils.isEmpty(s)) {
                    callback.tokenReceived(s);
                }
            }
        }.execute();
    }

}
