// Stand-in for the sticker SDK's StickersFragment: the panel with a row of emoji, a backspace button and the packs' stickers.
package vc908.stickerfactory.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import vc908.stickerfactory.StickerRepository;
import vc908.stickerfactory.StickersManager;
import vc908.stickerfactory.StorageManager;
import vc908.stickerfactory.model.StickersPack;
import vc908.stickerfactory.ui.OnEmojiBackspaceClickListener;
import vc908.stickerfactory.ui.OnStickerSelectedListener;

public class StickersFragment extends Fragment {
	private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22", "\uD83D\uDC4D", "\u2764"};
	private static final int COLUMNS = 4;

	private OnStickerSelectedListener stickerSelectedListener;
	private OnEmojiBackspaceClickListener backspaceClickListener;
	private GridLayout grid;

	public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
		stickerSelectedListener = listener;
	}

	public void setOnEmojiBackspaceClickListener(OnEmojiBackspaceClickListener listener) {
		backspaceClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getContext();
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout emojiRow = new LinearLayout(context);
		for (final String emoji : EMOJI) {
			emojiRow.addView(key(emoji, v -> select(emoji)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		emojiRow.addView(key("\u232B", v -> {
			if (backspaceClickListener != null) {
				backspaceClickListener.onEmojiBackspaceClicked();
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		panel.addView(emojiRow);
		grid = new GridLayout(context);
		grid.setColumnCount(COLUMNS);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(grid);
		panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		StickersManager.init(context);
		StickerRepository.getInstance().setUpdateListener(this::showStickers);
		showStickers();
		if (!StorageManager.getInstance().isUpToDate()) {
			StickerRepository.getInstance().update();
		}
		return panel;
	}

	@Override
	public void onDestroyView() {
		StickerRepository.getInstance().setUpdateListener(null);
		grid = null;
		super.onDestroyView();
	}

	private TextView key(String text, View.OnClickListener onClick) {
		TextView key = new TextView(getContext());
		key.setText(text);
		key.setTextSize(24);
		key.setGravity(Gravity.CENTER);
		key.setOnClickListener(onClick);
		return key;
	}

	private void select(String code) {
		if (stickerSelectedListener != null) {
			stickerSelectedListener.onStickerSelected(code);
		}
	}

	/**
	 * Each sticker's view carries its code as content description.
	 */
	private void showStickers() {
		List<StickersPack> packs = StorageManager.getInstance().getPacks();
		if (grid == null || packs == null) {
			return;
		}
		grid.removeAllViews();
		final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		for (StickersPack pack : packs) {
			StorageManager.getInstance().getStickerCodes(pack).cast(String.class).subscribe(code -> {
				ImageView sticker = new ImageView(getContext());
				sticker.setContentDescription(code);
				sticker.setOnClickListener(v -> select(code));
				grid.addView(sticker, size, size);
				StickersManager.with(getContext()).loadSticker(code).into(sticker);
			});
		}
	}
}
