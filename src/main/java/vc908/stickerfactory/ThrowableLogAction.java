/*
 * Stateless singleton that hands every Throwable to the static StickerRepository.logThrowable. get
 * always returns the same shared instance.
 */
package vc908.stickerfactory;

import rx.functions.Action1;

final class ThrowableLogAction implements Action1<Throwable> {

	private static final ThrowableLogAction instance = new ThrowableLogAction();

	private ThrowableLogAction() {
	}

	public static Action1<Throwable> get() {
		return instance;
	}

	@Override
	public void call(Throwable error) {
		StickerRepository.logThrowable(error);
	}
}
