/*
 * Defers work on a sticker pack until subscription. Each time the Observable built from it is
 * subscribed, the captured StorageManager and pack are passed with the new subscriber to
 * StorageManager.subscribePack.
 */
package vc908.stickerfactory;

import rx.Observable;
import rx.Subscriber;

import vc908.stickerfactory.model.StickersPack;

final class PackOnSubscribe implements Observable.OnSubscribe<Object> {

	private final StorageManager manager;

	private final StickersPack pack;

	private PackOnSubscribe(StorageManager manager, StickersPack pack) {
		this.manager = manager;
		this.pack = pack;
	}

	public static Observable.OnSubscribe<Object> create(StorageManager manager, StickersPack pack) {
		return new PackOnSubscribe(manager, pack);
	}

	@Override
	public void call(Subscriber<? super Object> subscriber) {
		StorageManager.subscribePack(manager, pack, subscriber);
	}
}
