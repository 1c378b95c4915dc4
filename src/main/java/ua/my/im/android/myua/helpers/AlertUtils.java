/*
 * Builds full-width dialogs anchored to the bottom of the screen, and fills one with actions for a
 * long-pressed message. showLongPressNotSentDialog inflates the action layout, wraps it with
 * buildBottomSheetDialog, shows it, then wires the copy and remove rows. Each tapped row passes
 * the inflated root view and its own view id to the caller's OnClickListener, then closes the
 * dialog. The caller tells the two actions apart only by that id.
 */
package ua.my.im.android.myua.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.my.im.android.myua.R;
import ua.my.im.android.myua.objects.roster.EnumConstants;

public class AlertUtils {

    /**
     * messageKind decides whether copy is offered. listener must be non-null, because both click
     * handlers call it without checking.
     */
    public static void showLongPressNotSentDialog(Context ctx, final OnClickListener listener, int messageKind) {
        final View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_message_actions, null);

        final Dialog mBottomSheetDialog = buildBottomSheetDialog(view);

        mBottomSheetDialog.show();

        // The copy row stays visible only for a text message.
        if(messageKind != EnumConstants.MESSAGE_KIND_TEXT){
            view.findViewById(R.id.txt_copy).setVisibility(View.GONE);
        }

        view.findViewById(R.id.txt_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(view, v.getId());
                mBottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.txt_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(view, v.getId());
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * v becomes the dialog's content, so it must not already have a parent. The dialog is returned
     * unshown, and callers call show() themselves. MATCH_PARENT width, WRAP_CONTENT height and
     * BOTTOM gravity make it span the screen width at the bottom edge.
     */
    public static Dialog buildBottomSheetDialog(View v) {
        Dialog mBottomSheetDialog = new Dialog(v.getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(v);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        return mBottomSheetDialog;
    }

    /**
     * which receives the id of the tapped row, such as R.id.txt_copy or R.id.txt_remove.
     */
    public interface OnClickListener {
        public void onClick(View dialog, int which);
    }
}
