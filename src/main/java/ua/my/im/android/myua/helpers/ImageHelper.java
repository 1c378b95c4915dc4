/*
 * Blurs bitmaps off the main thread and sets the result as a view's background.
 * loadBitmapToAvatarBlock first loads the image for a URL on a new thread, while makeBlurBitmap
 * starts from a bitmap the caller already has. Both call Blur.fastblur with the value 10 and then
 * apply the background on the main thread.
 */
package ua.my.im.android.myua.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ImageHelper {

    /**
     * The view's context is cast to Activity, so the view must belong to one. If Utils.loadBitmap
     * returns null, nothing is blurred or set.
     */
    public static void loadBitmapToAvatarBlock(final View _blurBackground, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap avatarBitmap = Utils.loadBitmap(_blurBackground.getContext(), url);
                final Activity act = (Activity) _blurBackground.getContext();
                if (act != null && avatarBitmap != null) {
                    final Bitmap blurBitmap = Blur.fastblur(avatarBitmap, 10);
                    // Views may only be changed on the UI thread, so the finished bitmap is
                    // applied through runOnUiThread.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _blurBackground.setBackground(new BitmapDrawable(blurBitmap));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A null bitmap is skipped without starting a thread. The result is posted through a Handler
     * on the main looper, so no Activity is needed here.
     */
    public static void makeBlurBitmap(final View _backGr, final Bitmap avatarBitmap) {
        if (avatarBitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap blurBitmap = Blur.fastblur(avatarBitmap, 10);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            _backGr.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                        }
                    });
                }
            }).start();
        }
    }
}
