// Stand-in for the sticker SDK's StorageManager: keeps the packs in memory and the stickers' images in the cache folder.
package vc908.stickerfactory;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import vc908.stickerfactory.model.StickersPack;

public class StorageManager {
	private final File dir;
	private volatile List<StickersPack> packs;

	StorageManager(Context context) {
		dir = new File(context.getCacheDir(), "stickers");
		dir.mkdirs();
	}

	public static StorageManager getInstance() {
		return StickersManager.get().storage;
	}

	/**
	 * Up to date once the packs have been fetched.
	 */
	public boolean isUpToDate() {
		return packs != null;
	}

	/**
	 * Null until fetched.
	 */
	public List<StickersPack> getPacks() {
		return packs;
	}

	void setPacks(List<StickersPack> packs) {
		this.packs = packs;
	}

	/**
	 * The sticker codes of the pack, one by one.
	 */
	public Observable<Object> getStickerCodes(StickersPack pack) {
		return Observable.create(PackOnSubscribe.create(this, pack));
	}

	File file(String contentId) {
		return new File(dir, contentId + ".png");
	}

	/**
	 * A request for a sticker's image file, by its code.
	 */
	static class StorageRequest {
		final String contentId;

		StorageRequest(String code) {
			contentId = code.substring(2, code.length() - 2);
		}
	}

	static void subscribePack(StorageManager manager, StickersPack pack, Subscriber<? super Object> subscriber) {
		for (String contentId : pack.contentIds) {
			subscriber.onNext("[[" + contentId + "]]");
		}
		subscriber.onCompleted();
	}

	/**
	 * The stored file, or the content fetched into storage first.
	 */
	static void subscribeRequest(StorageManager manager, StorageRequest request, Subscriber<? super Object> subscriber) {
		File file = manager.file(request.contentId);
		if (file.exists()) {
			subscriber.onNext(file);
			subscriber.onCompleted();
		} else {
			StickerRepository.getInstance().fetchContent(request.contentId, subscriber);
		}
	}

	static void onRequestStart(StorageRequest request) {
		Log.d("StorageManager", "request " + request.contentId);
	}

	/**
	 * The stored file, or null when it is not stored yet.
	 */
	static Object onRequest(StorageManager manager, StorageRequest request) {
		File file = manager.file(request.contentId);
		return file.exists() ? file : null;
	}

	/**
	 * A failed request has no value.
	 */
	static Object mapThrowable(Throwable error) {
		StickerRepository.logThrowable(error);
		return null;
	}
}
