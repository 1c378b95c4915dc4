/*
 * Routes an RxJava error callback to the static StickerRepository.onFailure with the captured
 * repository. It differs from ErrorAction only in which repository handler it calls.
 */
package vc908.stickerfactory;

import rx.functions.Action1;

final class FailureAction implements Action1<Throwable> {

	private final StickerRepository repository;

	private FailureAction(StickerRepository repository) {
		this.repository = repository;
	}

	public static Action1<Throwable> create(StickerRepository repository) {
		return new FailureAction(repository);
	}

	@Override
	public void call(Throwable error) {
		StickerRepository.onFailure(repository, error);
	}
}
