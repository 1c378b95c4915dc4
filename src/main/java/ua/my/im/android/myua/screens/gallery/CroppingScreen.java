/*
 * Shows the image at the "path" intent extra in a RadiusCroppingView, downsampled on decode and
 * turned upright from its EXIF orientation, with PhotoViewAttacher handling zoom. The view reports
 * a fitting scale, and the attacher's minimum, medium and maximum zoom are reset around it. When
 * done is tapped, a worker thread takes the cropped bitmap and writes it as PNG or JPEG to a
 * timestamped file in the radius picture folder. It then returns that path in a "set" string list
 * with RESULT_OK and finishes. Back returns RESULT_CANCELED, and onDestroy releases the attacher
 * and recycles the shown bitmap.
 */
package ua.my.im.android.myua.screens.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.helpers.FileUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CroppingScreen extends BaseActivity {

  private RadiusCroppingView imageView;

  private PhotoViewAttacher mAttacher;    // used for zooming
  /**
   * Starting zoom limits; the scale callback in onCreate raises them when the view's fitting scale
   * reaches them.
   */
  private static final float MAXIMUM_SCALE = 50;
  private static final float MEDIUM_SCALE = 10;
  private Bitmap image;
  private String srcImPath;
  private String croppedImPath;
  private String ext;
  boolean isClosed;
  private int rotation;


  @Override
  public boolean needEventBus() {
    return true;
  }

  @Override
  protected void onCreate(
  @Nullable
  Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_crop);
    setupToolbar();
    buildActionBar();
    imageView = (RadiusCroppingView) findViewById(R.id.crop_view);
    srcImPath = getIntent().getStringExtra("path");

    // If the EXIF data cannot be read, rotation stays 0 and the image is shown as decoded.
    try {
      ExifInterface exif = new ExifInterface(srcImPath);
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      int degree = exifToDegrees(orientation);
      rotation = degree;
      Log.e("crop", "degree -- " + degree);
    } catch (IOException e) {
      e.printStackTrace();
    }


    mAttacher = new PhotoViewAttacher(imageView);

    mAttacher.setMaximumScale(MAXIMUM_SCALE);
    mAttacher.setMediumScale(MEDIUM_SCALE);
    image = decodeSampledBitmapFromFile();
    Matrix matrix = new Matrix();
    if (rotation == 90) {
      matrix.postRotate(90);
    } else if (rotation == 180) {
      matrix.postRotate(180);
    } else if (rotation == 270) {
      matrix.postRotate(270);
    }

    // Only 90, 180 and 270 give a positive rotation. The rotated copy is filtered so the turned
    // pixels are smoothed.
    if (rotation > 0) {
      image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }
    if (image != null) {
      imageView.setImageBitmap(image,
          new RadiusCroppingView.CalculateScale() {
            @Override
            public void calculate(float scale, float x, float y) {


              // Keeps the zoom steps above the reported scale. For example, scale 15 gives medium
              // 25, scale 45 gives 55, capped to 49 so it stays under the maximum, and scale 60
              // gives maximum 120 and medium 70. Below 10 the limits stay as they are. The minimum
              // is then set to the scale, so the user cannot zoom out past the fit.
              if (scale >= MEDIUM_SCALE) {
                if (scale >= MAXIMUM_SCALE) {
                  mAttacher.setMaximumScale(scale * 2);
                  mAttacher.setMediumScale(scale + MEDIUM_SCALE);
                } else {
                  float nextScale = scale + MEDIUM_SCALE;
                  if (nextScale >= MAXIMUM_SCALE) {
                    nextScale = MAXIMUM_SCALE - 1;
                  }
                  mAttacher.setMediumScale(nextScale);
                }

              }
              mAttacher.setMinimumScale(scale);
              mAttacher.setScale(scale, x, y, true);
              mAttacher.update();


            }
          });
    }
    ext = FileUtils.getFileExtensionFromUrl(srcImPath);
    new File(FileUtils.EXTERNAL_PICTURE_RADIUS_FOLDER).mkdir();
    // The name is the current time in milliseconds plus the source extension; mkdir creates only
    // the last folder level.
    croppedImPath = FileUtils.EXTERNAL_PICTURE_RADIUS_FOLDER + String.valueOf(System.currentTimeMillis()) + "." + ext;


  }

  /**
   * Any other EXIF value, flipped ones included, maps to 0 and leaves the image unrotated.
   */
  private static int exifToDegrees(int exifOrientation) {
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return 270;
    }
    return 0;
  }

  private Bitmap decodeSampledBitmapFromFile() {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // A bounds-only pass reads the size without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(srcImPath, options);
    int w = options.outWidth;
    int h = options.outHeight;

    // The longer side decides the final sample size: up to 1920 it is 1, from 1921 to 3839 it is
    // 2, and 3840 and above it is 4. For example, 4000x3000 decodes at 1000x750.
    options.inSampleSize = calculateInSampleSize(options, 1919, 1199);
    if(w > h){
      if(w > 1920 && w < 3840){
        options.inSampleSize = 2;
      }else if (w >= 3840){
        options.inSampleSize = 4;
      }
    }else{
      if(h > 1920 && h < 3840){
        options.inSampleSize = 2;
      }else if (h >= 3840){
        options.inSampleSize = 4;
      }
    }
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(srcImPath, options);
  }

  /**
   * Gives the largest power of two that still keeps both half-sides above the targets. For
   * example, 8000x6000 against 1919x1199 starts with halves of 4000x3000. It doubles to 2, since
   * 4000 and 3000 exceed the targets, and to 4, since 2000 and 1500 still do, then stops at 1000.
   */
  private int calculateInSampleSize(
      BitmapFactory.Options options, int reqWidth, int reqHeight) {

    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {

      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      while ((halfHeight / inSampleSize) > reqHeight
          && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_crop_screen, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      // Home goes through onBackPressed, so it also returns RESULT_CANCELED.
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.action_done:

        // Disabled so a second tap cannot start a second save thread. It is re-enabled below when
        // the thread is done, so a crop that failed can be tried again.
        item.setEnabled(false);

        new Thread(new Runnable() {
          @Override
          public void run() {
            // Runs off the UI thread; if no cropped bitmap is available, nothing is written and
            // only the button is re-enabled.
            Bitmap bmp = imageView.getCroppedImage();


            if (bmp != null) {
              FileOutputStream out = null;
              try {
                out = new FileOutputStream(croppedImPath);
                // An extension containing "png" in any case gives lossless PNG; anything else, or
                // no extension, gives JPEG at quality 100.
                if (!TextUtils.isEmpty(ext)) {
                  if (ext.toLowerCase().contains("png"))
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                  else
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else
                  bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

                Log.e("new crop", croppedImPath);
                Intent intent = new Intent();
                ArrayList<String> sets = new ArrayList<>();
                sets.add(croppedImPath);
                intent.putStringArrayListExtra("set", sets);
                CroppingScreen.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    hideProgressDialog();
                  }
                });
                // Result and finish are set from the worker thread once the file is written. An
                // exception skips them and leaves the screen open, and the user is told.
                CroppingScreen.this.setResult(RESULT_OK, intent);
                CroppingScreen.this.finish();
              } catch (OutOfMemoryError e) {
                e.printStackTrace();
                saveFailed();
              } catch (Exception e) {
                e.printStackTrace();
                saveFailed();
              } finally {
                // Runs after success too: by then the bitmap is already written out, so the stream
                // is closed and the bitmap recycled.
                CroppingScreen.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    hideProgressDialog();
                  }
                });
                try {
                  if (out != null) {
                    out.close();
                  }
                  if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                  }

                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
            CroppingScreen.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                item.setEnabled(true);
              }
            });

          }
        }).start();


        return true;
    }

    return super.onOptionsItemSelected(item);
  }


  /**
   * The crop could not be written: its partial file is removed and the user is told.
   */
  private void saveFailed() {
    // Called from the worker thread, so the toast is posted to the UI thread.
    new File(croppedImPath).delete();
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(CroppingScreen.this, R.string.informer_failed, Toast.LENGTH_LONG).show();
      }
    });
  }

  @Override
  public void onBackPressed() {
    // The result is set before super finishes the activity, so the caller sees a cancel.
    setResult(RESULT_CANCELED);
    super.onBackPressed();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    mAttacher.cleanup();
    if (image != null && !image.isRecycled()) {
      image.recycle();
    }
  }


  @Override
  public void onPause() {
    super.onPause();
    // Set while the activity is paused and cleared again on resume.
    isClosed = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    isClosed = false;

  }


}
