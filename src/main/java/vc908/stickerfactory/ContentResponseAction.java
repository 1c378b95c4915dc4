/*
 * Bridges an RxJava success callback to StickerRepository. Each ContentResponse is handed to the
 * static onContentLoaded together with the repository and subscriber captured by create.
 */
package vc908.stickerfactory;

import rx.Subscriber;
import rx.functions.Action1;

import vc908.stickerfactory.model.response.ContentResponse;

final class ContentResponseAction implements Action1<ContentResponse> {

	private final StickerRepository repository;

	/**
	 * Raw Subscriber type, so no element type is checked when onContentLoaded uses it.
	 */
	private final Subscriber subscriber;

	private ContentResponseAction(StickerRepository repository, Subscriber subscriber) {
		this.repository = repository;
		this.subscriber = subscriber;
	}

	public static Action1<ContentResponse> create(StickerRepository repository, Subscriber subscriber) {
		return new ContentResponseAction(repository, subscriber);
	}

	@Override
	public void call(ContentResponse success) {
		StickerRepository.onContentLoaded(repository, subscriber, success);
	}
}
