// Stand-in for the sticker SDK's StickersManager: sticker codes, the image loader, and the SDK's shared parts.
package vc908.stickerfactory;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class StickersManager {
	private static StickersManager instance;

	final Context context;
	final StorageManager storage;
	final StickerRepository repository;
	final NetworkTaskManager tasks = new NetworkTaskManager();

	private StickersManager(Context context) {
		this.context = context;
		storage = new StorageManager(context);
		repository = new StickerRepository(storage);
		context.registerReceiver(new NetworkChangeReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * One manager per application; a new application gets a new one.
	 */
	public static synchronized void init(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new StickersManager(application);
		}
	}

	static synchronized StickersManager get() {
		return instance;
	}

	/**
	 * Sticker codes are "[[contentId]]"; anything else (an emoji) is text.
	 */
	public static boolean isSticker(String code) {
		return code != null && code.length() > 4 && code.startsWith("[[") && code.endsWith("]]");
	}

	public static StickerLoader with(Context context) {
		init(context);
		return new StickerLoader(get().storage);
	}
}
