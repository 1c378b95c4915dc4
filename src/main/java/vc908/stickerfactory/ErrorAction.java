/*
 * Routes an RxJava error callback to the static StickerRepository.onError, passing the repository
 * captured by create along with the Throwable.
 */
package vc908.stickerfactory;

import rx.functions.Action1;

final class ErrorAction implements Action1<Throwable> {

	private final StickerRepository repository;

	private ErrorAction(StickerRepository repository) {
		this.repository = repository;
	}

	public static Action1<Throwable> create(StickerRepository repository) {
		return new ErrorAction(repository);
	}

	@Override
	public void call(Throwable error) {
		StickerRepository.onError(repository, error);
	}
}
