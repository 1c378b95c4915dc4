/*
 * Passes each File emitted by a stream to onFileLoaded on the StickerLoader instance captured by
 * create.
 */
package vc908.stickerfactory;

import java.io.File;

import rx.functions.Action1;

final class StickerFileAction implements Action1<File> {

	private final StickerLoader loader;

	private StickerFileAction(StickerLoader loader) {
		this.loader = loader;
	}

	public static Action1<File> create(StickerLoader loader) {
		return new StickerFileAction(loader);
	}

	@Override
	public void call(File file) {
		loader.onFileLoaded(file);
	}
}
