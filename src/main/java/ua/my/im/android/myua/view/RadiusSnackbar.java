/*
 * A custom snackbar: a vertical panel holding a message of at most two lines and a row of up to
 * three text buttons, configured through a fluent Builder and shown at the bottom of the
 * activity's container. The Builder creates the view at once; each button method sets the text,
 * size and visibility, and wraps the click so that it also removes the panel. show looks up the
 * container view in the context, which must be a BaseActivity, attaches the panel there and can
 * schedule its removal. All buttons start hidden, so only those the Builder configures appear.
 */
package ua.my.im.android.myua.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;

public class RadiusSnackbar extends LinearLayout {

    /**
     * Typical use is build(ctx), then text and button calls, then show or showAndHide; each setter
     * returns the same Builder.
     */
    public static class Builder {

        private final RadiusSnackbar snackbar;
        private final Context context;

        /**
         * Set only by show and read by click handlers at click time, so a click works as a dismiss
         * only once the panel has been shown.
         */
        private View container;

        public Builder(Context ctx){
            context = ctx;
            snackbar = new RadiusSnackbar(context);
        }

        public Builder buttonLeft(String text, final View.OnClickListener listener){
            addButton(snackbar.leftButton, text, listener);
            return this;
        }

        public Builder buttonRight(String text, final View.OnClickListener listener){
            addButton(snackbar.rightButton, text, listener);
            return this;
        }

        /**
         * Dismiss-only button with fixed text and an 18sp size; the other buttons use 16sp and
         * also run a caller listener.
         */
        public Builder buttonRightCancel(){
            snackbar.rightButton.setText(R.string.common_hide);
            snackbar.rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.removeMe(container);
                }
            });
            // TypedValue.COMPLEX_UNIT_SP makes 18 a scaled-pixel size that follows the user's font
            // scale.
            snackbar.rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            snackbar.setVisible(snackbar.rightButton);
            return this;
        }

        public Builder buttonCenter(String text, final View.OnClickListener listener){
            addButton(snackbar.centerButton, text, listener);
            return this;
        }

        public Builder text(String text){
            snackbar.text.setText(text);
            return this;
        }

        public Builder text(@StringRes int text){
            snackbar.text.setText(text);
            return this;
        }

        /**
         * The listener must be non-null, since the wrapped click calls it before removing the
         * panel.
         */
        private void addButton(AppCompatTextView button, String text, final View.OnClickListener listener){
            button.setText(text);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs first, so it still runs while the panel is
                    // attached.
                    listener.onClick(v);
                    snackbar.removeMe(container);
                }
            });
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            snackbar.setVisible(button);
        }

        /**
         * Only true changes anything, by replacing the background color; placement stays at the
         * bottom either way.
         */
        public Builder onTop(boolean top){
            if (top)
                snackbar.setBackgroundColor(context.getResources().getColor(R.color.app_accent_color));

            return this;
        }

        /**
         * Zero duration means no timer: the panel stays until one of its buttons removes it.
         */
        public void show(){
            show(0);
        }

        /**
         * The duration is in milliseconds, as passed to postDelayed; 3000 hides the panel after 3
         * seconds.
         */
        public void showAndHide(int duration){
            show(duration);
        }

        private void show(int duration) {
            // A context that is not a BaseActivity throws ClassCastException here; a missing
            // container or one that is not a FrameLayout shows nothing.
            container = ((BaseActivity) context).findViewById(R.id.container);
            if (container != null && container instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // MATCH_PARENT width with bottom gravity stretches the panel along the container's
                // bottom edge over existing content.
                params.gravity = Gravity.BOTTOM;

                ((FrameLayout) container).addView(snackbar, params);

                if (duration != 0) {
                    // Posting on the snackbar itself means the timer only runs while the panel is
                    // attached.
                    snackbar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            snackbar.removeMe(container);
                        }
                    }, duration);
                }
            }
        }
    }

    public static Builder build(Context ctx){
        return new Builder(ctx);
    }

    /**
     * Private, but the nested Builder sets these views directly.
     */
    private AppCompatTextView text;
    private AppCompatTextView leftButton;
    private AppCompatTextView rightButton;
    private AppCompatTextView centerButton;

    public RadiusSnackbar(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public RadiusSnackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public RadiusSnackbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadiusSnackbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The style arguments are accepted but not read; every constructor ends up with the same look.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#323232"));
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        int mainPadding = 20;
        setPadding(mainPadding, mainPadding, mainPadding, mainPadding);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        text = new AppCompatTextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        // Longer messages are cut to two lines with an ellipsis at the end.
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        addView(text);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        buttons.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int buttonsPadding = 10;
        buttons.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);

        rightButton = new AppCompatTextView(context);
        rightButton.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);
        rightButton.setBackgroundResource(android.R.drawable.list_selector_background);
        rightButton.setTextColor(Color.WHITE);

        centerButton = new AppCompatTextView(context);
        centerButton.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);
        centerButton.setBackgroundResource(android.R.drawable.list_selector_background);
        centerButton.setTextColor(Color.parseColor("#1b8f82"));

        leftButton = new AppCompatTextView(context);
        leftButton.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);
        leftButton.setBackgroundResource(android.R.drawable.list_selector_background);
        leftButton.setTextColor(Color.parseColor("#1b8f82"));

        // Hidden buttons take no space, so a panel with only a right button shows just that one in
        // the row.
        setGone(rightButton);
        setGone(centerButton);
        setGone(leftButton);

        // Added left, center, right in a right-aligned row, so visible buttons pack against the
        // right edge in that order.
        buttons.addView(leftButton);
        buttons.addView(centerButton);
        buttons.addView(rightButton);

        addView(buttons);
    }

    private void setGone(View v){
        v.setVisibility(GONE);
    }

    private void setVisible(View v){
        v.setVisibility(VISIBLE);
    }

    /**
     * Does nothing if the container is null or not a FrameLayout.
     */
    private void removeMe(View container) {
        if (container != null && container instanceof FrameLayout) {
            ((FrameLayout) container).removeView(this);
        }
    }
}
