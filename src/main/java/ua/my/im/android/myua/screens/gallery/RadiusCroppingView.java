/*
 * PhotoView that overlays a square crop frame centered in the space below the status and action
 * bars, dims everything outside it, and can cut the framed part out of the visible image. initDraw
 * works out the whole geometry once from the display size, so cropRect, the dim path and the
 * paddings all share the same numbers. setImageBitmap pads the view down to the frame and reports
 * a scale and a focus point to a callback, and getCroppedImage cuts the same cropRect out of the
 * visible bitmap.
 */
package ua.my.im.android.myua.screens.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import ua.my.im.android.myua.R;

import uk.co.senab.photoview.PhotoView;

public class RadiusCroppingView extends PhotoView {

    /**
     * Stroke width of the frame in pixels; getCroppedImage insets the crop by this amount on each
     * side.
     */
    private static final float CROP_BORDER_WIDTH = 2;

    private Paint paint;
    private Paint pathPaint;
    private Path path;

    private RectF cropRect;

    private int screenHeight;
    private int screenWidth;

    /**
     * paddingX comes from a dimen; paddingY is derived so the square sits vertically centered.
     */
    private int paddingX;
    private float paddingY;
    private int cropWidth;

    public RadiusCroppingView(Context context) {
        super(context);
        initDraw();
    }

    public RadiusCroppingView(Context context, AttributeSet attr) {
        super(context, attr);
        initDraw();
    }

    public RadiusCroppingView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initDraw();
    }

    private void initDraw() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getContext().getResources().getColor(R.color.app_primary_color));
        paint.setStrokeWidth(CROP_BORDER_WIDTH);

        paint.setStyle(Paint.Style.STROKE);

        path = new Path();
        pathPaint = new Paint();

        paddingX = getResources().getDimensionPixelSize(R.dimen.crop_padding_x);
        int statusBarHeight = 0;
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // actionBarHeight stays 0 if the theme does not resolve the attribute.
        if (getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            Log.e("crop", "bar size - " + actionBarHeight);
        }

        // The status bar height is read from the platform's resources; it stays 0 if the
        // identifier is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        actionBarHeight = actionBarHeight + statusBarHeight;

        screenWidth = width((Activity) getContext());
        // Example: a 1080×1920 display with 210 px of bars gives 1710; paddingX 60 makes cropWidth
        // 960 and paddingY (1710 − 960) / 2 = 375, so cropRect is (60, 375, 1020, 1335).
        screenHeight = height((Activity) getContext()) - actionBarHeight;

        cropWidth = screenWidth - (2 * paddingX);

        paddingY = (float) (screenHeight - cropWidth) / 2;
        cropRect = new RectF(paddingX, paddingY, paddingX + cropWidth, paddingY + cropWidth);

        pathPaint.setColor(Color.parseColor("#88000000"));
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Outer rectangle plus inner square with EVEN_ODD fill: points inside the square lie
        // within both contours and stay unfilled, so only the area around the frame is dimmed.
        path.moveTo(0, 0);
        path.lineTo(screenWidth, 0);
        path.lineTo(screenWidth, screenHeight);
        path.lineTo(0, screenHeight);
        path.close();
        path.moveTo(paddingX, paddingY);
        path.lineTo(paddingX + cropWidth, paddingY);
        path.lineTo(paddingX + cropWidth, paddingY + cropWidth);
        path.lineTo(paddingX, paddingY + cropWidth);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    public Bitmap getCroppedImage() {
        // The region is square, cropRect.width() − 4 on each side; with the example above it
        // starts at (62, 377) and is 956×956.
        Bitmap bitmap = super.getVisibleRectangleBitmap();
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (int) (cropRect.left + CROP_BORDER_WIDTH),
                (int) (cropRect.top + CROP_BORDER_WIDTH),
                (int) (cropRect.width() - 2 * CROP_BORDER_WIDTH),
                (int) (cropRect.width() - 2 * CROP_BORDER_WIDTH));
        // The full visible bitmap is released and only the cropped copy is returned.
        bitmap.recycle();
        return croppedBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(cropRect, paint);
        canvas.drawPath(path, pathPaint);
    }

    public interface CalculateScale {
        void calculate(float scale, float px, float py);
    }

    public void setImageBitmap(Bitmap bm, CalculateScale callback) {
        super.setImageBitmap(bm);
        calculateMinimumScale(bm, callback);
    }

    /**
     * Works out to long side / short side: landscape gives cropWidth / (cropWidth / aspect) =
     * aspect, portrait gives 1 / aspect, and a square image gives 1. For example, 2000×1000 gives
     * 2.
     */
    private void calculateMinimumScale(Bitmap bm, RadiusCroppingView.CalculateScale callback) {
        float imageWidth = bm.getWidth();
        Log.e("calculateMinimumScale", " imageRealWidth - " + imageWidth);
        float imageHeight = bm.getHeight();
        Log.e("calculateMinimumScale", " imageRealHeight - " + imageHeight);
        float aspect = imageWidth / imageHeight;
        Log.e("calculateMinimumScale", " aspectRatio - " + aspect);
        float scale = 1;
        if (imageHeight != imageWidth) {
            if (imageHeight < imageWidth) {
                float h = cropWidth / aspect;
                scale = cropWidth / h;
            } else {
                float w = cropWidth * aspect;
                scale = cropWidth / w;
            }
        }
        Log.e("calculateMinimumScale", " minScale - " + scale);

        // The padding confines the image to the crop square; the focus point is the screen center
        // with y shifted up by paddingY, e.g. (540, 855 − 375 = 480).
        setPadding(paddingX, (int) paddingY, paddingX, (int) paddingY);
        if (callback != null) callback.calculate(scale, screenWidth / 2f, (screenHeight / 2f) - paddingY);
    }

    /**
     * The context must be an Activity; these helpers return the full display size, bars included.
     */
    public int width(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public int height(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
