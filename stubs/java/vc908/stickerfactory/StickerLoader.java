// Stand-in for the sticker SDK's StickerLoader: shows a sticker's image in an ImageView.
package vc908.stickerfactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import rx.Observable;
import rx.schedulers.Schedulers;

public class StickerLoader {
	private final StorageManager storage;
	private String code;
	private ImageView view;

	StickerLoader(StorageManager storage) {
		this.storage = storage;
	}

	public StickerLoader loadSticker(String code) {
		this.code = code;
		return this;
	}

	/**
	 * Loads in the background; the view's tag keeps the code it was last given, so a recycled
	 * view never shows a sticker it no longer holds.
	 */
	public void into(ImageView view) {
		this.view = view;
		view.setTag(code);
		view.setImageDrawable(null);
		if (!StickersManager.isSticker(code)) {
			return;
		}
		Observable.create(RequestOnSubscribe.create(storage, new StorageManager.StorageRequest(code)))
				.cast(File.class)
				.subscribeOn(Schedulers.io())
				.subscribe(StickerFileAction.create(this), LoaderErrorAction.get());
	}

	void onFileLoaded(File file) {
		final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		new Handler(Looper.getMainLooper()).post(() -> {
			if (code.equals(view.getTag())) {
				view.setImageBitmap(bitmap);
			}
		});
	}

	static void onLoaderError(Throwable error) {
		Log.w("StickerLoader", "sticker not loaded", error);
	}
}
