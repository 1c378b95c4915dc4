/*
 * Maps each StorageRequest to the Object result of StorageManager.onRequest, run with the
 * StorageManager captured by create. This lets a request stream become a result stream through
 * map.
 */
package vc908.stickerfactory;

import rx.functions.Func1;

final class RequestMapper implements Func1<StorageManager.StorageRequest, Object> {

	private final StorageManager manager;

	private RequestMapper(StorageManager manager) {
		this.manager = manager;
	}

	public static Func1<StorageManager.StorageRequest, Object> create(StorageManager manager) {
		return new RequestMapper(manager);
	}

	@Override
	public Object call(StorageManager.StorageRequest request) {
		return StorageManager.onRequest(manager, request);
	}
}
