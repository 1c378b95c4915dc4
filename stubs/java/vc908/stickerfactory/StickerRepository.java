// Stand-in for the sticker SDK's StickerRepository: fetches the packs and the stickers' content through StickersApi.
package vc908.stickerfactory;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import vc908.stickerfactory.model.response.ContentResponse;
import vc908.stickerfactory.model.response.NetworkResponseModel;
import vc908.stickerfactory.model.response.StickersResponse;

public class StickerRepository {
	private static final String TAG = "StickerRepository";

	final StickersApi api;
	private final OkHttpClient http = new OkHttpClient();
	private final StorageManager storage;
	private boolean updating;
	private Runnable updateListener;

	StickerRepository(StorageManager storage) {
		this.storage = storage;
		api = new Retrofit.Builder()
				.baseUrl(System.getProperty("myua.stickers.url", "http://stickers.example/api/"))
				.client(http)
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(StickersApi.class);
	}

	public static StickerRepository getInstance() {
		return StickersManager.get().repository;
	}

	/**
	 * Run on the main thread after each update, failed or not.
	 */
	public synchronized void setUpdateListener(Runnable listener) {
		updateListener = listener;
	}

	/**
	 * Fetches the user's packs into storage; one fetch at a time.
	 */
	public synchronized void update() {
		if (updating) {
			return;
		}
		updating = true;
		Observable.create(PageOnSubscribe.create(this, "my"))
				.subscribeOn(Schedulers.io())
				.subscribe(ValueAction.get(), ErrorAction.create(this), CompletedAction.create(this));
	}

	/**
	 * The shop has one page, "my": the user's packs.
	 */
	static void loadPage(StickerRepository repository, String page, Subscriber<? super Object> subscriber) {
		repository.api.fetchMyShop(1).unsafeSubscribe(subscriber);
	}

	static void onValue(Object value) {
		StorageManager.getInstance().setPacks(((StickersResponse) value).data);
	}

	static void onError(StickerRepository repository, Throwable error) {
		logThrowable(error);
		NetworkTaskManager.getInstance().add(repository::update);
		repository.onCompleted();
	}

	void onCompleted() {
		final Runnable listener;
		synchronized (this) {
			updating = false;
			listener = updateListener;
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(listener);
		}
	}

	/**
	 * Fetches a sticker's content: its image, from the link the server gives, saved in storage.
	 */
	void fetchContent(String contentId, Subscriber<? super Object> subscriber) {
		api.fetchContent(contentId).subscribe(ContentResponseAction.create(this, subscriber), ErrorForwardAction.create(subscriber));
	}

	static void onContentLoaded(StickerRepository repository, Subscriber subscriber, ContentResponse content) {
		File file = repository.storage.file(content.id);
		File part;
		try (Response response = repository.http.newCall(new Request.Builder().url(content.link).build()).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " for " + content.link);
			}
			part = File.createTempFile("sticker", ".part", file.getParentFile());
			FileOutputStream out = new FileOutputStream(part);
			out.write(response.body().bytes());
			out.close();
		} catch (IOException e) {
			subscriber.onError(e);
			return;
		}
		part.renameTo(file);
		subscriber.onNext(file);
		subscriber.onCompleted();
	}

	static void onFailure(StickerRepository repository, Throwable error) {
		logThrowable(error);
	}

	static void onNetworkResponse(NetworkResponseModel response) {
		Log.d(TAG, "network response " + response);
	}

	static void logThrowable(Throwable error) {
		Log.w(TAG, "sticker request failed", error);
	}
}
