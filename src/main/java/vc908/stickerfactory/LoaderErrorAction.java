/*
 * Stateless singleton that forwards every Throwable to the static StickerLoader.onLoaderError. The
 * one shared instance from get serves all callers.
 */
package vc908.stickerfactory;

import rx.functions.Action1;

final class LoaderErrorAction implements Action1<Throwable> {

	private static final LoaderErrorAction instance = new LoaderErrorAction();

	private LoaderErrorAction() {
	}

	public static Action1<Throwable> get() {
		return instance;
	}

	@Override
	public void call(Throwable error) {
		StickerLoader.onLoaderError(error);
	}
}
