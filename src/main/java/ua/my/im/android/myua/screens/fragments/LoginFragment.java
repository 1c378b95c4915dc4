/*
 * Collects a phone number for sign-in, requests a verification SMS for it, and hands the result to
 * the hosting activity through OnLoginActivityListener. The selected country drives the input
 * mask, and the mask drives the validity check that enables the continue button. The country is
 * Ukraine by default, or the one delivered in a CountrySelectedEvent. A two-minute cooldown per
 * full number is kept through the send time stored in PreferenceHelper. The text watcher and
 * canSendSmsEvent both recompute the time left; while it is positive they disable the button and
 * show a countdown that the handler re-posts every second.
 */
package ua.my.im.android.myua.screens.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.BaseAsyncCallback;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.events.CountrySelectedEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.CountryPhoneCode;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.RequestVerification;
import ua.my.im.android.myua.objects.roster.RequestVerificationResp;
import ua.my.im.android.myua.screens.activities.LoginActivity;
import ua.my.im.android.myua.screens.listeners.OnLoginActivityListener;
import ua.my.im.android.myua.view.MaskedEditText;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach; the host activity must implement this interface or attaching fails.
     */
    private OnLoginActivityListener loginActivityListener;
    private MaskedEditText phoneNumberEditText;
    private Button continueButton;
    private View frameSelectCountryCode;
    private TextView countryName;
    private CountryPhoneCode selectedCountry;
    /**
     * Cached result of isPhoneNumberValid for the current text; updateButtonState copies it into
     * the continue button's enabled state.
     */
    private boolean isPhoneNumberValid;
    /**
     * Mask given to phoneNumberEditText, with '#' in each digit slot. isPhoneNumberValid compares
     * the typed digit count with its length, so updatePhoneCode must run before any validation.
     */
    private String mask;

    /**
     * Runs the countdown ticks; every reset clears all of its pending callbacks at once.
     */
    private Handler handler = new Handler();

    /**
     * Cooldown between SMS requests for one number: 1000 * 60 * 2 = 120000 ms, which is two
     * minutes.
     */
    private static final int SEND_SMS_COUNT = 1000 * 60 * 2;

    /**
     * Milliseconds left of the cooldown; zero or less means a new SMS may be requested.
     */
    private long sendSmsCount = SEND_SMS_COUNT;

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here makes a wrong host fail at attach time, with a message naming the context,
        // instead of later at the first successful send.
        try {
            loginActivityListener = (OnLoginActivityListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " Must implement OnLoginActivityListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((BaseActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((BaseActivity)getActivity()).getSupportActionBar().show();

        continueButton = (Button) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);

        phoneNumberEditText = (MaskedEditText) view.findViewById(R.id.phone_number_edit_text);
        frameSelectCountryCode = view.findViewById(R.id.frame_select_country_code);
        countryName = (TextView) view.findViewById(R.id.country_name);
        TextView policyText = (TextView) view.findViewById(R.id.policy_text);
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        // selectedCountry is assigned in onActivityCreated, which runs after this method, so the
        // listener reads it at click time. The select-country screen receives the current letter
        // so it can mark it.
        frameSelectCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to select country activity
                startActivity(Intents.getSelectCountriesIntent(getActivity(), selectedCountry.countryLetter));
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default country must be set before updatePhoneCode, which builds the label and mask
        // from it.
        selectedCountry = getDefaultSelectedCountry();
        updatePhoneCode();
        updateButtonState();
        // Added after updatePhoneCode, so the setText("") there does not fire the watcher on first
        // setup. Later country changes do fire it and re-run validation.
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPhoneNumberValid = isPhoneNumberValid(s.toString());
                updateButtonState();
                // Full number key: "+" plus the country code plus the typed digits with spaces and
                // leading zeros removed, e.g. "+380" + "501234567", as onClick stores it.
                String phone = "+" + selectedCountry.code + phoneNumberEditText.getText().toString().trim().replaceAll(" ", "").replaceFirst("^0+(?=.)", "");
                // Time left for this number. For example, a send 30000 ms ago gives 120000 - 30000
                // = 90000 ms left.
                sendSmsCount = SEND_SMS_COUNT - (System.currentTimeMillis() - PreferenceHelper.getLastTimeSmsSend(phone));
                // While the cooldown runs, the number is stored on the activity so canSendSmsEvent
                // reads the same key. The button shows minutes and seconds: 90000 ms gives min 1
                // and sec 30.
                if (sendSmsCount > 0) {
                    ((LoginActivity)getActivity()).setPhoneNumber(phone);
                    continueButton.setEnabled(false);
                    long min = sendSmsCount / 60000;
                    long sec = (sendSmsCount / 1000) % 60;
                    String str = String.format(getString(R.string.login_button_sms_cannot_send_time), min, sec);
                    continueButton.setText(str);
                    // Starts the once-a-second tick that keeps the countdown moving.
                    handler.postDelayed(canSendSmsEvent, 1000);
                } else {
                    // The cooldown is over or has not started for this number, so the plain button
                    // comes back and any pending ticks are dropped.
                    updateButtonState();
                    continueButton.setText(R.string.common_continue_txt);
                    handler.removeCallbacksAndMessages(null);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns whether the typed text fills the mask. With a number format, spaces and the 'X' fill
     * characters are stripped and the length compared with the mask's. For Ukraine, "50 123 45 67"
     * gives 9 digits against 9 slots and passes, while "50 1XX XX XX" gives 3 and fails. Without a
     * format, any non-empty text passes.
     */
    private boolean isPhoneNumberValid(String txt) {
        boolean isValid = true;
        if (!TextUtils.isEmpty(selectedCountry.numberFormat)) {
            int numberLength = txt.trim().replaceAll(" ", "").replaceAll("X", "").length();
            int maskLength = mask.trim().replaceAll(" ", "").length();
            isValid = numberLength == maskLength;
        } else if (TextUtils.isEmpty(txt)){
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.login_phone_approve));
    }

    /**
     * Shows "(+code) name", clears the typed number and rebuilds the mask. The first token of
     * numberFormat is the country code and is dropped: "380 XX XXX XX XX" yields the hint "XX XXX
     * XX XX" and the mask "## ### ## ##", with 'X' as fill. Without a format, an eleven-slot mask
     * with no hint and a space fill is used.
     */
    private void updatePhoneCode() {
        String name = "(+" + selectedCountry.code + ") " + selectedCountry.countryName;
        countryName.setText(name);
        phoneNumberEditText.setText("");
        if (!TextUtils.isEmpty(selectedCountry.numberFormat)) {
            String[] numbers = selectedCountry.numberFormat.split(" ");
            mask = "";
            for (int i = 1; i < numbers.length; i++) {
                mask = mask + numbers[i] + " ";
            }
            mask = mask.trim();

            phoneNumberEditText.setHint(mask);
            phoneNumberEditText.setMaskFill('X');
            mask = mask.replaceAll("X", "#");
            phoneNumberEditText.setMask(mask);
        } else {
            mask = "###########";
            phoneNumberEditText.setHint("");
            phoneNumberEditText.setMask(mask);
            phoneNumberEditText.setMaskFill(' ');
        }
    }

    /**
     * Used until the user picks another country. numberFormat must start with the code token,
     * because updatePhoneCode drops the first token.
     */
    private CountryPhoneCode getDefaultSelectedCountry() {
        CountryPhoneCode selectedCountry = new CountryPhoneCode();
        selectedCountry.code = "380";
        selectedCountry.countryLetter = "UA";
        selectedCountry.countryName = "Україна";
        selectedCountry.count = 12;
        selectedCountry.numberFormat = "380 XX XXX XX XX";
        return selectedCountry;
    }

    private void updateButtonState() {
        continueButton.setEnabled(isPhoneNumberValid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_button:
                // Without a connection only a short snackbar is shown; no request or progress
                // dialog starts.
                if (!Utils.haveInternet(getActivity())){
                    Snackbar.make(continueButton, R.string.informer_app_no_connection, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                }else {
                    showProgressDialog();
                    final RequestVerification requestVerification = new RequestVerification();
                    // Long.valueOf drops leading zeros, so "050 123 45 67" becomes
                    // "+380501234567". The text watcher strips zeros the same way to build its
                    // cooldown key.
                    requestVerification.phone = "+" + selectedCountry.code + Long.valueOf(phoneNumberEditText.getText().toString().trim().replaceAll(" ", "")).toString();
                    requestVerification.deviceType = EnumConstants.DEVICE_TYPE_MOBILE;

                    // The request object is serialized to bytes before sending; the callback
                    // closes the progress dialog on either outcome.
                    MyUaApi.sendIDRequest(RosterObjectHydrator.generateBytesToSendFromObject(requestVerification), new BaseAsyncCallback<RequestVerificationResp>(getActivity()) {
                        @Override
                        public void onErrorResp(final ErrorResp error) {
                            hideProgressDialog();
                            // Errors with the blocked-by-system code show no message here. Nothing
                            // is shown once the fragment has lost its activity, because the
                            // message text and snackbar need an attached fragment.
                            if (error.code != EnumConstants.ERROR_CODE_BLOCKED_BY_SYSTEM && getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressDialog();
                                        String s = Utils.getErrorMessage(getResources(), error);
                                        Snackbar.make(phoneNumberEditText, s, Snackbar.LENGTH_LONG)
                                                .setAction(R.string.common_hide, null).show();
                                    }
                                });
                        }

                        @Override
                        public void onSuccessResp(RequestVerificationResp result) {
                            hideProgressDialog();
                            // response successful. Go to second step -> verify phone
                            PreferenceHelper.setLastTimeSmsSend(requestVerification.phone, System.currentTimeMillis());
                            // Posts the first tick at once, so the button switches to the
                            // countdown immediately.
                            handler.post(canSendSmsEvent);
                            // Passes the full international number, the country code as an int,
                            // and the local digits with spaces removed but leading zeros kept.
                            loginActivityListener.sendSmsResponse(
                                    requestVerification.phone,
                                    Integer.valueOf(selectedCountry.code),
                                    phoneNumberEditText.getText().toString().trim().replaceAll(" ", ""),
                                    ApiConstants.SUCCESS);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Receives the country chosen on the select-country screen, on the main thread.
     * updatePhoneCode clears the text, which re-runs the watcher and so re-validates against the
     * new mask.
     */
    public void onEventMainThread(CountrySelectedEvent event) {
        selectedCountry = event.getCountryPhoneCode();
        updatePhoneCode();
    }

    /**
     * The countdown updates this view's button, so its pending ticks go with the view.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * One countdown tick. With no activity attached, it cancels all pending ticks and stops.
     * Otherwise it recomputes the time left from the number stored on LoginActivity. It then
     * either re-posts itself one second later with updated text, or restores the button and
     * cancels pending ticks once time is up.
     */
    private Runnable canSendSmsEvent = new Runnable() {

        @Override
        public void run() {
            // May return null if a fragment is not associated with an activity
            if (getActivity() == null) {
                if (handler != null){
                    handler.removeCallbacksAndMessages(null);
                }
            }else if (handler != null) {
                sendSmsCount = SEND_SMS_COUNT - (System.currentTimeMillis() - PreferenceHelper.getLastTimeSmsSend(((LoginActivity) getActivity()).getPhoneNumber()));
                if (sendSmsCount > 0) {
                    continueButton.setEnabled(false);
                    long min = sendSmsCount / 60000;
                    long sec = (sendSmsCount / 1000) % 60;
                    String str = String.format(getString(R.string.login_button_sms_cannot_send_time), min, sec);
                    continueButton.setText(str);
                    handler.postDelayed(canSendSmsEvent, 1000);
                } else {
                    updateButtonState();
                    continueButton.setText(R.string.common_continue_txt);
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }

    };
}
