/*
 * Defers loading a page until subscription. Each subscriber to the Observable created from it
 * makes StickerRepository.loadPage run with the captured repository and page string, so
 * resubscribing calls it again.
 */
package vc908.stickerfactory;

import rx.Observable;
import rx.Subscriber;

final class PageOnSubscribe implements Observable.OnSubscribe<Object> {

	private final StickerRepository repository;

	private final String page;

	private PageOnSubscribe(StickerRepository repository, String page) {
		this.repository = repository;
		this.page = page;
	}

	public static Observable.OnSubscribe<Object> create(StickerRepository repository, String page) {
		return new PageOnSubscribe(repository, page);
	}

	@Override
	public void call(Subscriber<? super Object> subscriber) {
		StickerRepository.loadPage(repository, page, subscriber);
	}
}
