/*
 * Stateless singleton Func1 that turns a Throwable into whatever Object
 * StorageManager.mapThrowable returns for it.
 */
package vc908.stickerfactory;

import rx.functions.Func1;

final class ThrowableMapper implements Func1<Throwable, Object> {

	private static final ThrowableMapper instance = new ThrowableMapper();

	private ThrowableMapper() {
	}

	public static Func1<Throwable, Object> get() {
		return instance;
	}

	@Override
	public Object call(Throwable error) {
		return StorageManager.mapThrowable(error);
	}
}
