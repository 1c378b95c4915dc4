// Stand-in for the sticker SDK's KeyboardHandleRelativeLayout: tells when the soft keyboard shows or hides.
package vc908.stickerfactory.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import vc908.stickerfactory.utils.KeyboardUtils;

/**
 * The window resizes for the keyboard, so a large change of height at the same width is the
 * keyboard showing (smaller) or hiding (larger).
 */
public class KeyboardHandleRelativeLayout extends RelativeLayout {
	public interface KeyboardSizeChangeListener {
		void onKeyboardVisibilityChanged(boolean isVisible);
	}

	public interface KeyboardHideCallback {
		void onKeyboardHide();
	}

	private KeyboardSizeChangeListener listener;
	private KeyboardHideCallback hideCallback;
	private boolean keyboardVisible;

	public KeyboardHandleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyboardSizeChangeListener(KeyboardSizeChangeListener listener) {
		this.listener = listener;
	}

	public boolean isKeyboardVisible() {
		return keyboardVisible;
	}

	/**
	 * The callback runs once the layout has grown back, or at once if there was nothing to hide.
	 */
	public void hideKeyboard(Activity activity, KeyboardHideCallback callback) {
		hideCallback = callback;
		View focus = activity.getCurrentFocus();
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!keyboard.hideSoftInputFromWindow((focus != null ? focus : this).getWindowToken(), 0)) {
			setKeyboardVisible(false);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int threshold = (int) (100 * getResources().getDisplayMetrics().density);
		if (oldh == 0 || w != oldw || Math.abs(h - oldh) < threshold) {
			return;
		}
		if (h < oldh) {
			KeyboardUtils.setKeyboardHeight(oldh - h);
		}
		setKeyboardVisible(h < oldh);
	}

	private void setKeyboardVisible(boolean visible) {
		keyboardVisible = visible;
		if (listener != null) {
			listener.onKeyboardVisibilityChanged(visible);
		}
		if (!visible && hideCallback != null) {
			KeyboardHideCallback callback = hideCallback;
			hideCallback = null;
			callback.onKeyboardHide();
		}
	}
}
