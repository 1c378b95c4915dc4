/*
 * Adapts an RxJava completion callback so that a stream's completion calls onCompleted on the
 * repository captured by create.
 */
package vc908.stickerfactory;

import rx.functions.Action0;

final class CompletedAction implements Action0 {

	private final StickerRepository repository;

	private CompletedAction(StickerRepository repository) {
		this.repository = repository;
	}

	public static Action0 create(StickerRepository repository) {
		return new CompletedAction(repository);
	}

	@Override
	public void call() {
		repository.onCompleted();
	}
}
