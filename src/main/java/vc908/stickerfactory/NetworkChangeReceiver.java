/*
 * Broadcast receiver that reacts to any broadcast while the network is available. It notifies
 * NetworkTaskManager and asks the repository to update when StorageManager reports stale data.
 */
package vc908.stickerfactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vc908.stickerfactory.utils.Utils;

class NetworkChangeReceiver extends BroadcastReceiver {
	final StickersManager stickersManager;

	NetworkChangeReceiver(StickersManager stickersManager) {
		this.stickersManager = stickersManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not inspected, so only the current connectivity decides what happens.
		if (Utils.isNetworkAvailable(context)) { //internet became available
			NetworkTaskManager.getInstance().onNetworkAvailable();
			// An update runs only when storage is not up to date, so reconnecting with current
			// data triggers no refresh.
			if (!StorageManager.getInstance().isUpToDate()) {
				StickerRepository.getInstance().update();
			}
		}
	}
}
