// Stand-in for the sticker SDK's OnStickerSelectedListener: a sticker code or an emoji picked in the panel.
package vc908.stickerfactory.ui;

public interface OnStickerSelectedListener {
	void onStickerSelected(String code);
}
