// Stand-in for the sticker SDK's OnEmojiBackspaceClickListener: the panel's backspace button.
package vc908.stickerfactory.ui;

public interface OnEmojiBackspaceClickListener {
	void onEmojiBackspaceClicked();
}
