/*
 * Runs sign-in. If an auth token is already stored, it jumps to the rooms list. Otherwise it shows
 * WelcomeFragment, and OnLoginActivityListener callbacks from its fragments move it on to
 * VerifyCodeFragment once an SMS request succeeds or registration is confirmed. The entered phone
 * number, its country code and the number without the code are kept here so that later fragments
 * can read them through the getters. Receiving a token ends the flow by opening the rooms list.
 */
package ua.my.im.android.myua.screens.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.screens.fragments.VerifyCodeFragment;
import ua.my.im.android.myua.screens.fragments.WelcomeFragment;
import ua.my.im.android.myua.screens.listeners.OnLoginActivityListener;

public class LoginActivity extends BaseActivity implements OnLoginActivityListener {

    private String phoneNumber;
    private int phoneNumberCode;

    private String phoneNumberWithoutCode;

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startRoomsListActivity finishes this activity, but the rest of onCreate still runs
        // before the activity is torn down.
        if (PreferenceHelper.getAuthToken() != null) {
            startRoomsListActivity();
        }
        setContentView(R.layout.activity_login);
        setupToolbar();
        buildActionBar();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WelcomeFragment()).commit();
        }
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberWithoutCode() {
        return phoneNumberWithoutCode;
    }

    public int getPhoneNumberCode() {
        return phoneNumberCode;
    }
    
    /**
     * Calling finish removes the login screen from the task, so Back from the rooms list does not
     * come back here.
     */
    private void startRoomsListActivity() {
        Intent roomsListIntent = Intents.getRoomsListActivity(this, true);
        startActivity(roomsListIntent);
        finish();
    }

    @Override
    public void sendSmsResponse(String phoneNumber, int phoneCode, String numberWithoutCode, int code) {
        this.phoneNumber = phoneNumber;
        phoneNumberCode = phoneCode;
        phoneNumberWithoutCode = numberWithoutCode;
        if (code == ApiConstants.SUCCESS) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new VerifyCodeFragment()).addToBackStack(null).commit();
        }
    }

    @Override
    public void tokenReceived() {
        startRoomsListActivity();
    }

    @Override
    public void successRegisterResponse() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new VerifyCodeFragment()).addToBackStack(null).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item triggers onBackPressed, and the call still falls through to the superclass
        // handler afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
