// Stand-in for the sticker SDK's KeyboardUtils: the last measured soft-keyboard height.
package vc908.stickerfactory.utils;

import android.content.res.Resources;

public class KeyboardUtils {
	// Until a keyboard has been measured: 250dp, about a phone keyboard.
	private static int keyboardHeight = (int) (250 * Resources.getSystem().getDisplayMetrics().density);

	public static int getKeyboardHeight() {
		return keyboardHeight;
	}

	public static void setKeyboardHeight(int height) {
		keyboardHeight = height;
	}
}
