/*
 * Defers a single StorageRequest until subscription. Every subscriber to the Observable built from
 * it makes StorageManager.subscribeRequest run with the captured manager and request, so each
 * subscription repeats the call.
 */
package vc908.stickerfactory;

import rx.Observable;
import rx.Subscriber;

final class RequestOnSubscribe implements Observable.OnSubscribe<Object> {

	private final StorageManager manager;

	private final StorageManager.StorageRequest request;

	private RequestOnSubscribe(StorageManager manager, StorageManager.StorageRequest request) {
		this.manager = manager;
		this.request = request;
	}

	public static Observable.OnSubscribe<Object> create(StorageManager manager, StorageManager.StorageRequest request) {
		return new RequestOnSubscribe(manager, request);
	}

	@Override
	public void call(Subscriber<? super Object> subscriber) {
		StorageManager.subscribeRequest(manager, request, subscriber);
	}
}
