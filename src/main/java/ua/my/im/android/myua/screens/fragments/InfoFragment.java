/*
 * Shows the app version and a feedback form with a topic and a message field. The send button
 * checks connectivity, requires both trimmed fields to have at least five characters, and sends an
 * AddFeedback converted to bytes by RosterObjectHydrator through MyUaApi.sendIDRequestWithToken.
 * The callback clears the form and confirms on success, or shows the server's error text in a
 * snackbar. isClosed follows the pause and resume state.
 */
package ua.my.im.android.myua.screens.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.BaseAsyncCallback;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.helpers.EditTextHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.AddFeedback;
import ua.my.im.android.myua.objects.roster.AddFeedbackResp;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;

public class InfoFragment extends BaseFragment {

    private AppCompatEditText themeText;
    private AppCompatEditText messageText;

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatTextView appVersion = (AppCompatTextView) view.findViewById(R.id.app_version);
        // Fills the version placeholder of the string resource with a fixed version text.
        appVersion.setText(String.format(getString(R.string.app_info_common_version_name), "1.0.0-b.1"));

        themeText = (AppCompatEditText) view.findViewById(R.id.theme_text);
        messageText = (AppCompatEditText) view.findViewById(R.id.message_text);

        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a connection only a snackbar is shown; nothing is validated or sent.
                if (!Utils.haveInternet(getActivity())) {
                    Snackbar.make(themeText, R.string.informer_app_no_connection, Snackbar.LENGTH_LONG)
                            .setAction(R.string.common_hide, null).show();
                } else {
                    final AddFeedback feedback = new AddFeedback();

                    String theme = themeText.getText().toString().trim();
                    String message = messageText.getText().toString().trim();
                    // Both fields are checked before deciding, so errors can show on both at once.
                    boolean isValid = true;

                    // The minimum counts characters after trimming: "Hi!" fails, "Hello" passes,
                    // and "   Hey  " fails as "Hey".
                    if (TextUtils.isEmpty(theme) || theme.length() < 5) {
                        EditTextHelper.init(themeText).showError(getString(R.string.informer_feedback_theme_validation_error));
                        isValid = false;
                    }

                    if (TextUtils.isEmpty(message) || message.length() < 5) {
                        EditTextHelper.init(messageText).showError(getString(R.string.informer_feedback_message_validation_error), "error_message_2", true);
                        isValid = false;
                    }

                    if (isValid) {
                        feedback.message = message;
                        feedback.topic = theme;

                        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(feedback),
                                new BaseAsyncCallback<AddFeedbackResp>(InfoFragment.this.getActivity()) {
                                    @Override
                                    public void onErrorResp(final ErrorResp error) {
                                        // The progress dialog is hidden even when the error is not
                                        // shown to the user.
                                        InfoFragment.this.hideProgressDialog();
                                        // code 10 is not reported to the user
                                        if (error.code != EnumConstants.ERROR_CODE_BLOCKED_BY_SYSTEM && InfoFragment.this.getActivity() != null) {
                                            // Unlike onSuccessResp, which touches views directly,
                                            // the error snackbar is posted to the UI thread; its
                                            // text comes from Utils.getErrorMessage for this
                                            // error.
                                            InfoFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InfoFragment.this.hideProgressDialog();
                                                    String message = Utils.getErrorMessage(InfoFragment.this.getResources(), error);
                                                    Snackbar.make(themeText, message, Snackbar.LENGTH_LONG).setAction(R.string.common_hide, null).show();
                                                }
                                            });
                                        }

                                    }

                                    @Override
                                    public void onSuccessResp(final AddFeedbackResp result) {
                                        // Clearing both fields on success keeps another tap from
                                        // sending the same feedback; the snackbar is anchored to
                                        // the clicked button.
                                        InfoFragment.this.hideProgressDialog();
                                        themeText.setText("");
                                        messageText.setText("");
                                        Snackbar.make(v, R.string.informer_success_feedback, Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                    }
                                });

                    }
                }

            }
        });
    }

    /**
     * True from onPause until the next onResume.
     */
    boolean isClosed;

    @Override
    public void onPause() {
        super.onPause();
        isClosed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isClosed = false;
    }
}
