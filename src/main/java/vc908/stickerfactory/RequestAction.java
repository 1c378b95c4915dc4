/*
 * Stateless singleton that passes each StorageRequest it receives to the static
 * StorageManager.onRequestStart. get returns the one shared instance.
 */
package vc908.stickerfactory;

import rx.functions.Action1;

final class RequestAction implements Action1<StorageManager.StorageRequest> {

	private static final RequestAction instance = new RequestAction();

	private RequestAction() {
	}

	public static Action1<StorageManager.StorageRequest> get() {
		return instance;
	}

	@Override
	public void call(StorageManager.StorageRequest request) {
		StorageManager.onRequestStart(request);
	}
}
