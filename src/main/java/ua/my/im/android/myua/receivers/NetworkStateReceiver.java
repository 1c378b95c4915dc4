/*
 * Checks connectivity with Utils.haveInternet whenever this network broadcast arrives. When the
 * device is online, the application adds its web socket and then NetworkConnectedEvent is posted
 * on the default EventBus. When it is offline, NoNetworkEvent is posted instead, and the socket is
 * left alone.
 */
package ua.my.im.android.myua.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.events.NetworkConnectedEvent;
import ua.my.im.android.myua.events.NoNetworkEvent;
import ua.my.im.android.myua.helpers.Utils;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utils.haveInternet(context)) {
            ((MyUaApplication) context.getApplicationContext()).addWebSocket();
            EventBus.getDefault().post(new NetworkConnectedEvent());
        } else {
            EventBus.getDefault().post(new NoNetworkEvent());
        }
    }
}
