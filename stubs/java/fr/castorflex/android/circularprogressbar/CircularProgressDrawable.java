// Stand-in for the circular-progress-bar library's CircularProgressDrawable: a 270-degree arc
// turning once a second, taking the next colour each turn. progressiveStop lets the current turn
// finish, then stops and calls the listener.
package fr.castorflex.android.circularprogressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class CircularProgressDrawable extends Drawable implements Animatable {
    public interface OnEndListener {
        void onEnd(CircularProgressDrawable drawable);
    }

    public static class Builder {
        private final Context context;
        private int[] colors;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder colors(int[] colors) {
            this.colors = colors;
            return this;
        }

        /**
         * colors must be set before build, because a null array makes colors[0] throw; the
         * library's builder starts from a default colour. The stroke is fixed at 4 dp here, where
         * the library's builder lets it be set.
         */
        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(colors, 4 * context.getResources().getDisplayMetrics().density);
        }
    }

    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0f, 360f);
    private int colorIndex;
    private float angle;
    private OnEndListener endListener;

    private CircularProgressDrawable(int[] colors, float strokeWidth) {
        this.colors = colors;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(colors[0]);
        rotation.setDuration(1000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        rotation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (endListener != null) {
                    stop();
                    return;
                }
                colorIndex = (colorIndex + 1) % CircularProgressDrawable.this.colors.length;
                paint.setColor(CircularProgressDrawable.this.colors[colorIndex]);
            }
        });
    }

    @Override
    public void start() {
        if (!rotation.isStarted())
            rotation.start();
    }

    @Override
    public void stop() {
        rotation.cancel();
        OnEndListener listener = endListener;
        endListener = null;
        if (listener != null)
            listener.onEnd(this);
    }

    @Override
    public boolean isRunning() {
        return rotation.isStarted();
    }

    public void progressiveStop(OnEndListener listener) {
        endListener = listener;
        if (!isRunning())
            stop();
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        arc.set(getBounds());
        arc.inset(inset, inset);
        // The sweep stays at 270 degrees, while the library's arc grows and shrinks between its
        // minimum and maximum sweep angles.
        canvas.drawArc(arc, angle, 270, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
