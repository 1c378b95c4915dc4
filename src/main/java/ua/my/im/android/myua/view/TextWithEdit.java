/*
 * A field showing a value as plain text, with a button that toggles an inline editor. Leaving edit
 * mode reports a changed, non-empty, trimmed value through the callback and replaces the button
 * with a progress bar until hideLoading is called. The current state is stored in mode, and
 * showViewMode applies it, including showing and hiding the soft keyboard. After each reported
 * update the caller must call hideLoading, or the toggle button stays hidden.
 */
package ua.my.im.android.myua.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import ua.my.im.android.myua.R;

public class TextWithEdit extends FrameLayout {

    private static final int EDIT_MODE = 1;
    private static final int TEXT_MODE = 2;

    public interface FieldUpdatedCallback {
        void fieldUpdated(String field);
    }

    private TextView text;
    private EditText editText;
    private TextView hint;
    private ImageButton buttonChange;
    private ProgressBar progressUpdate;

    private FieldUpdatedCallback callback;

    private boolean isEditable = true;

    /**
     * Starts in text mode; init applies it once the layout is inflated.
     */
    private int mode = TEXT_MODE;

    /**
     * Only the change button is listened to; a click toggles between the two modes.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.change_button:
                    updateViewState();
                    break;
            }
        }
    };

    public TextWithEdit(Context context) {
        super(context);
        init();
    }

    public TextWithEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextWithEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextWithEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_text_with_edit, this, false);
        text = (TextView) v.findViewById(R.id.text);
        editText = (EditText) v.findViewById(R.id.edit);
        buttonChange = (ImageButton) v.findViewById(R.id.change_button);
        hint = (TextView) v.findViewById(R.id.hint);
        progressUpdate = (ProgressBar) v.findViewById(R.id.progress_update);

        buttonChange.setOnClickListener(onClickListener);

        addView(v);

        // At this point the callback is unset and the editor is empty, so entering text mode
        // reports nothing and leaves the text alone.
        showViewMode(mode);
    }

    private void updateViewState() {
        switch (mode) {
            case EDIT_MODE:
                mode = TEXT_MODE;
                showViewMode(mode);
                break;
            case TEXT_MODE:
                mode = EDIT_MODE;
                showViewMode(mode);
                break;
        }
    }

    private void showViewMode(int mode) {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (mode) {
            case EDIT_MODE:
                text.setVisibility(GONE);
                editText.setVisibility(VISIBLE);
                buttonChange.setBackgroundResource(R.drawable.ic_done_black_24dp);
                // Each entry into edit mode reseeds the editor from the trimmed displayed text,
                // discarding any earlier unsaved typing.
                editText.setText(getText());
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            case TEXT_MODE:
                text.setVisibility(VISIBLE);
                editText.setVisibility(GONE);
                buttonChange.setBackgroundResource(R.drawable.ic_mode_edit_black_24dp);

                // Reports only a real change: with text "Kyiv" and editor " Kyiv " both trim to
                // "Kyiv", so no callback and no loading.
                if (callback != null && !TextUtils.isEmpty(getEditText().trim()) && !getEditText().trim().equals(getText().trim())) {
                    // The toggle button is hidden from here until the caller's hideLoading, which
                    // blocks a second edit while the update runs.
                    showLoading();
                    callback.fieldUpdated(getEditText().trim());
                }

                // Runs after the callback, so inside fieldUpdated getText still returns the old
                // value; an empty editor keeps the old text.
                if (!TextUtils.isEmpty(getEditText().trim())) {
                    text.setText(getEditText());
                }

                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                break;
        }
    }

    public void setHint(int resId) {
        hint.setText(resId);
        editText.setHint(resId);
    }

    public void setHint(String text) {
        hint.setText(text);
        editText.setHint(text);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    /**
     * Not guarded like setTextMode: calling it while already editing reseeds the editor and drops
     * the current typing.
     */
    public void setEditMode() {
        this.mode = EDIT_MODE;
        showViewMode(mode);
    }

    public void setTextMode() {
        // Already in text mode there is no edit to leave, and none to report.
        if (mode == TEXT_MODE)
            return;
        this.mode = TEXT_MODE;
        showViewMode(TEXT_MODE);
    }

    /**
     * Disabling forces text mode, which reports the editor's value if it holds a pending change.
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
        if (isEditable) {
            buttonChange.setVisibility(VISIBLE);
        } else {
            buttonChange.setVisibility(GONE);
            setTextMode();
        }
    }

    public void setUpdateCallback(FieldUpdatedCallback callback) {
        this.callback = callback;
    }

    public void showLoading() {
        progressUpdate.setVisibility(VISIBLE);
        buttonChange.setVisibility(GONE);
    }

    public void hideLoading() {
        progressUpdate.setVisibility(GONE);
        // Restores the button only when the field is still editable.
        buttonChange.setVisibility(isEditable ? VISIBLE : GONE);
    }

    /**
     * Returns trimmed text, which is what the change check in showViewMode compares against.
     */
    public String getText() {
        return text.getText().toString().trim();
    }

    public String getEditText() {
        return editText.getText().toString().trim();
    }
}
