/*
 * Lets the user type the SMS code sent to the phone number held by the host LoginActivity, and
 * turns a correct code into a stored login. A countdown runnable on the handler reads the last SMS
 * send time stored per phone in PreferenceHelper, switches between the resend button and a
 * remaining-time text, and reposts itself every second until the wait is over. Resending requests
 * a new SMS and restarts the countdown on success. Verifying chains two requests: confirming the
 * code stores the token and phone, then a token request fetches the user, stores it and calls
 * tokenReceived on the host. The host must be a LoginActivity that implements
 * OnLoginActivityListener, since both casts are made without checks elsewhere.
 */
package ua.my.im.android.myua.screens.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.BaseAsyncCallback;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.helpers.EditTextHelper;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ConfirmVerification;
import ua.my.im.android.myua.objects.roster.ConfirmVerificationResp;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.RequestVerification;
import ua.my.im.android.myua.objects.roster.RequestVerificationResp;
import ua.my.im.android.myua.objects.roster.User;
import ua.my.im.android.myua.objects.roster.UserResp;
import ua.my.im.android.myua.screens.activities.LoginActivity;
import ua.my.im.android.myua.screens.listeners.OnLoginActivityListener;

public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener {

  private OnLoginActivityListener loginActivityListener;
  private AppCompatEditText verifyCodeEditText;
  private Button verifyButton;
  private TextView verifyInfoTextView;
  private TextView resendTextTime;
  private Button resendSmsButton;

  private Handler handler = new Handler();
  /**
   * Wait in milliseconds between SMS sends: 120000 ms is 2 minutes.
   */
  private static long SEND_SMS_COUNT = 120000L;

  private String androidId;
  private String androidName;


  /**
   * Remaining wait is SEND_SMS_COUNT minus the time since the last send for this phone. For
   * example, a send 45500 ms ago leaves 74500 ms, shown as min = 1 and sec = 74 % 60 = 14. Once
   * the wait is zero or less, the button returns and every pending post on the handler is cleared,
   * ending the loop.
   */
  private Runnable canSendSmsEvent = new Runnable() {

    @Override
    public void run() {
      // Without an attached activity the cast to LoginActivity and the view updates cannot run, so
      // all pending posts are dropped to stop the loop.
      if (getActivity() == null) {
        if (handler != null) {
          handler.removeCallbacksAndMessages(null);
        }
        return;
      }
      if (handler != null) {
        long time = SEND_SMS_COUNT - (System.currentTimeMillis() - PreferenceHelper.getLastTimeSmsSend(((LoginActivity) getActivity()).getPhoneNumber()));
        if (time > 0) {
          resendSmsButton.setVisibility(View.GONE);
          resendTextTime.setVisibility(View.VISIBLE);

          long min = time / (60 * 1000);
          long sec = time / 1000 % 60;

          String s = String.format(getString(R.string.login_resend_sms_text), min, sec);
          resendTextTime.setText(s);
          handler.postDelayed(this, 1000);
        } else {
          resendSmsButton.setVisibility(View.VISIBLE);
          resendTextTime.setVisibility(View.GONE);
          handler.removeCallbacksAndMessages(null);
        }
      }
    }
  };


  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    try {
      // A host without the listener fails at attach time with a message naming the host, rather
      // than later at tokenReceived.
      loginActivityListener = (OnLoginActivityListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " Must implement OnLoginActivityListener");
    }
  }

  @Override
  public boolean needEventBus() {
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
  @Nullable
  ViewGroup container,
  @Nullable
  Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the view to the container itself.
    return inflater.inflate(R.layout.fragment_verify_code, container, false);
  }

  @Override
  public void onViewCreated(View view,
  @Nullable
  Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    verifyButton = (Button) view.findViewById(R.id.verify_button);
    // The fragment is the click listener; onClick tells the verify button apart by its id.
    verifyButton.setOnClickListener(this);
    verifyCodeEditText = (AppCompatEditText) view.findViewById(R.id.edit_text_verify_code);
    verifyInfoTextView = (TextView) view.findViewById(R.id.verify_info_text);
    resendTextTime = (TextView) view.findViewById(R.id.resend_sms_text);
    resendSmsButton = (Button) view.findViewById(R.id.button_resend_sms);

    resendSmsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resendSms();
      }
    });
  }

  /**
   * With no connection only a snackbar is shown and no request is sent. Otherwise the progress
   * dialog stays up until one of the callbacks hides it.
   */
  private void resendSms() {
    if (!Utils.haveInternet(getActivity())) {
      Snackbar.make(verifyCodeEditText, R.string.informer_app_no_connection, Snackbar.LENGTH_LONG)
          .setAction(R.string.common_hide, null).show();
    } else {
      showProgressDialog();
      final RequestVerification reqVerification = new RequestVerification();
      reqVerification.phone = ((LoginActivity) getActivity()).getPhoneNumber();
      reqVerification.deviceType = EnumConstants.DEVICE_TYPE_MOBILE;
      MyUaApi.sendIDRequest(RosterObjectHydrator.generateBytesToSendFromObject(reqVerification), new BaseAsyncCallback<RequestVerificationResp>(getActivity()) {
        @Override
        public void onErrorResp(ErrorResp aError) {
          hideProgressDialog();
          // A blocked-by-system error shows no message on the field; the dialog is still hidden.
          if (aError.code != EnumConstants.ERROR_CODE_BLOCKED_BY_SYSTEM) {
            EditTextHelper.init(verifyCodeEditText).showError(
                Utils.getErrorMessage(getContext().getResources(), aError));
          }

        }

        @Override
        public void onSuccessResp(RequestVerificationResp aObject) {
          // Storing the send time first means the countdown posted next sees a full 120 s window
          // and hides the resend button.
          PreferenceHelper.setLastTimeSmsSend(reqVerification.phone, System.currentTimeMillis());
          handler.post(canSendSmsEvent);
          hideProgressDialog();
        }

      });
    }
  }


  /**
   * Posting the countdown here sets its first state at once: either the remaining-time text or the
   * resend button, if the last send for this phone is over 2 minutes ago.
   */
  @Override
  public void onActivityCreated(
  @Nullable
  Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((BaseActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

    getActivity().setTitle(getString(R.string.login_approve_code));
    handler.post(canSendSmsEvent);

    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
    // The phone is rebuilt from its country code and national part so libphonenumber can format it
    // in INTERNATIONAL form for the info text. A national part that is not a number is logged and
    // left unset, and formatting still goes ahead.
    phoneNumber.setCountryCode(((LoginActivity) getActivity()).getPhoneNumberCode());
    try {
      phoneNumber.setNationalNumber(Long.valueOf(((LoginActivity) getActivity()).getPhoneNumberWithoutCode()));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    String phoneValue = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

    verifyInfoTextView.setText(getString(R.string.login_verify_code_info_string, phoneValue));

    //get android id
    androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    androidName = Build.MANUFACTURER + " " + Build.MODEL;
    if (TextUtils.isEmpty(androidName)) {
      androidName = "Android Phone";
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.verify_button:
        if (!Utils.haveInternet(getActivity())) {
          Snackbar.make(verifyCodeEditText, R.string.informer_app_no_connection, Snackbar.LENGTH_LONG)
              .setAction(R.string.common_hide, null).show();
        } else {
          showProgressDialog();
          final ConfirmVerification verification = new ConfirmVerification();
          verification.deviceId = androidId;
          verification.deviceName = androidName;
          verification.phone = ((LoginActivity) getActivity()).getPhoneNumber();
          // The code is trimmed so stray spaces from typing or pasting are not sent.
          verification.smsCode = verifyCodeEditText.getText().toString().trim();
          MyUaApi.sendIDRequest(
              RosterObjectHydrator.generateBytesToSendFromObject(verification),
              new BaseAsyncCallback<ConfirmVerificationResp>(getActivity()) {
                @Override
                public void onErrorResp(final ErrorResp aError) {
                  // The error is shown on the UI thread, and only while the fragment is still
                  // attached; otherwise it is dropped.
                  if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        hideProgressDialog();
                        String errMessage = Utils.getErrorMessage(getResources(), aError);
                        Snackbar.make(verifyCodeEditText, errMessage, Snackbar.LENGTH_LONG)
                            .setAction(R.string.common_hide, null).show();
                      }
                    });
                }

                @Override
                public void onSuccessResp(ConfirmVerificationResp confirmationResp) {
                  // The token and phone are saved before the follow-up request, which is sent
                  // through the token variant of the API call.
                  PreferenceHelper.setAuthToken(confirmationResp.token);
                  PreferenceHelper.setUserPhone(verification.phone);

                  // An empty User object is sent as the request for the current user's data.
                  User user = new User();
                  MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(user),
                      new BaseAsyncCallback<UserResp>(getActivity()) {
                        @Override
                        public void onErrorResp(final ErrorResp aError) {
                          hideProgressDialog();
                          if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                hideProgressDialog();
                                String errMessage = Utils.getErrorMessage(getResources(), aError);
                                Snackbar.make(verifyCodeEditText, errMessage, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.common_hide, null).show();
                              }
                            });
                        }

                        @Override
                        public void onSuccessResp(UserResp aObject) {
                          // The user is always stored; the public user only when the response has
                          // one. Then the dialog is hidden and the host is told that login is
                          // complete.
                          PreferenceHelper.setIdUser(aObject.user);
                          if (aObject.publicUser != null) {
                            PreferenceHelper.setPublicUser(aObject.publicUser);
                          }

                          hideProgressDialog();
                          loginActivityListener.tokenReceived();
                        }
                      }
                  );
                }
              });
        }
        break;
    }
  }
}
