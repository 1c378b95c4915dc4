package ua.my.im.android.myua.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;

/**
 * Digits-only field laid out by a mask: '#' is a digit slot, every other mask character is shown
 * as it is. Free slots show the fill character, so "## ### ## ##" with fill 'X' shows
 * "50 1XX XX XX" after three digits. The text is empty while no digit is typed, so the hint shows.
 */
public class MaskedEditText extends AppCompatEditText {

    private String mask;
    private char maskFill = ' ';
    private boolean selfChange;

    public MaskedEditText(Context context) {
        super(context);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A numeric key listener would also filter out the fill character, so keys go through a
        // plain text listener and only the keyboard is numeric; applyMask drops non-digits.
        setKeyListener(TextKeyListener.getInstance());
        setRawInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!selfChange) applyMask(s);
            }
        });
    }

    public void setMask(String mask) {
        this.mask = mask;
        applyMask(getText());
    }

    public void setMaskFill(char maskFill) {
        this.maskFill = maskFill;
        applyMask(getText());
    }

    /**
     * Rewrites the text from its digits and puts the cursor after the last digit.
     */
    private void applyMask(Editable s) {
        if (mask == null || s == null) return;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) digits.append(s.charAt(i));
        }
        StringBuilder masked = new StringBuilder();
        int used = 0;
        int cursor = 0;
        if (digits.length() > 0) {
            for (int i = 0; i < mask.length(); i++) {
                char m = mask.charAt(i);
                if (m != '#') {
                    masked.append(m);
                } else if (used < digits.length()) {
                    masked.append(digits.charAt(used++));
                    cursor = masked.length();
                } else {
                    masked.append(maskFill);
                }
            }
        }
        if (!masked.toString().equals(s.toString())) {
            selfChange = true;
            s.replace(0, s.length(), masked);
            selfChange = false;
        }
        setSelection(Math.min(cursor, s.length()));
    }
}
