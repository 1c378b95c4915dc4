// Stand-in for the sticker SDK's BadgedStickersButton: a plain image button.
package vc908.stickerfactory.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BadgedStickersButton extends ImageView {
	public BadgedStickersButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
