/*
 * Shows a validation error label directly below an EditText whose parent is a LinearLayout. init
 * binds the helper to one field. showError either updates a label already found in the parent by
 * tag, or inserts a new styled label after the field. When it inserts one, it also switches the
 * field to an error background and adds a one-shot TextWatcher. The next text change removes the
 * label, restores the normal background and unregisters the watcher.
 */
package ua.my.im.android.myua.helpers;

import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;

import ua.my.im.android.myua.R;

public class EditTextHelper {

    private EditText editTextView;

    /**
     * Accessibility description set on every label this helper creates.
     */
    private String contentDesc = "ErrorText";

    /**
     * Private, so instances come only from init, which sets editTextView.
     */
    private EditTextHelper() {

    }

    public static EditTextHelper init(EditText etView) {
        EditTextHelper helper = new EditTextHelper();
        helper.editTextView = etView;
        return helper;
    }

    /**
     * Uses the default tag and the plain backgrounds rather than the top-bottom variants.
     */
    public void showError(String text) {
        showError(text, "error_message", false);
    }

    public void showError(String text, String tag, final boolean topBottomPadding) {
        ViewParent parent = editTextView.getParent();
        // When the parent is not a LinearLayout, nothing happens: no label is added and the
        // background is not changed.
        if (parent instanceof LinearLayout) {
            final LinearLayout layout = (LinearLayout) parent;
            View tmp = layout.findViewWithTag(tag);
            // Reusing the tagged label keeps repeated calls from stacking labels. Only its text
            // changes, and the background and watcher are left as they are. A view with this tag
            // that is not an AppCompatTextView makes the cast throw.
            if (tmp != null) {
                AppCompatTextView textView = AppCompatTextView.class.cast(tmp);
                textView.setText(text);
            } else {
                final AppCompatTextView textView = new AppCompatTextView(editTextView.getContext());
                textView.setText(text);
                Resources res = editTextView.getResources();
                textView.setTextColor(res.getColor(R.color.app_validation_error));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.dimen_40pt));
                textView.setAllCaps(true);
                textView.setTag(tag);
                textView.setContentDescription(contentDesc);
                int p = res.getDimensionPixelSize(R.dimen.vertical_margin_small);
                int p2 = res.getDimensionPixelSize(R.dimen.margin_very_small);
                textView.setPadding(p2, p, p2, p);
                // Inserting at the field's index plus one puts the label right below it; for
                // example, a field at child 2 gets its label at child 3.
                layout.addView(textView, layout.indexOfChild(editTextView) + 1);
                // The flag chooses the error drawable here and the matching normal drawable
                // restored in onTextChanged, so both must use the same variant.
                if (topBottomPadding) {
                    editTextView.setBackgroundResource(R.drawable.im_input_error_background_top_bottom);
                } else {
                    editTextView.setBackgroundResource(R.drawable.im_input_error_background);
                }

                // The error label and error background go away as soon as the user edits the text
                editTextView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Runs on the first edit only, because the watcher removes itself; a later
                        // showError then builds a fresh label and watcher.
                        layout.removeView(textView);
                        if (topBottomPadding) {
                            editTextView.setBackgroundResource(R.drawable.im_input_background_top_bottom);
                        } else {
                            editTextView.setBackgroundResource(R.drawable.im_input_background);
                        }
                        editTextView.removeTextChangedListener(this);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }
}
