/*
 * Drives the login screen end to end against the test server in server: each test starts an
 * activity, types into and clicks its views, then polls with waitUntil until the UI or the values
 * in PreferenceHelper reach the expected state. Numbers are typed without a country prefix and
 * looked up on the server with the country code in front, +380 unless another country is picked.
 * Each test uses its own number, so codes and SMS cooldowns on the server never overlap between
 * tests. The cooldown is ended by rewinding the stored send time through setLastTimeSmsSend, not
 * by waiting.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.screens.activities.LoginActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.SelectCountryActivity;

/**
 * Log in with a phone number and an SMS code, resend it after the cooldown, pick
 * the number's country; a stored token skips login.
 */
public class LoginTest extends AppHarness {

    @Test
    public void newUserLogsInNamesTheProfileAndLandsInTheDrawer() throws Exception {
        // The header name is polled for because it may appear after signUp has returned.
        MainNavigatorActivity main = signUp("501110001", "Olena");
        waitUntil(() -> "Olena".equals(text(main, R.id.username)));
        assertEquals("Olena", PreferenceHelper.getIdUser().name);
        assertNotNull(PreferenceHelper.getAuthToken());
    }

    @Test
    public void storedTokenGoesStraightToTheMainScreen() throws Exception {
        signUp("501110002", "Taras");
        // The login screen is started a second time while the first sign-up's token is still
        // stored; it finishes at once, and the activity it started is the main screen.
        LoginActivity again = start(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainNavigatorActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsItsErrorAndTheRightOneStillLogsIn() throws Exception {
        LoginActivity login = askCode("508000001");
        String code = server.lastSmsCode("+380508000001");
        // Types whichever of two fixed codes differs from the real one, so this attempt is wrong
        // whatever the server sent: a real code of 1111 makes the test type 2222, any other real
        // code makes it type 1111.
        type(login, R.id.edit_text_verify_code, code.equals("1111") ? "2222" : "1111");
        click(login, R.id.verify_button);
        waitUntil(() -> "sms code not correct".equals(snackbar(login)));
        // A rejected code must leave no token stored.
        assertNull(PreferenceHelper.getAuthToken());

        // The same screen still accepts the right code afterwards; finishing shows it moved on,
        // and the phone is stored with its +380 prefix.
        type(login, R.id.edit_text_verify_code, code);
        click(login, R.id.verify_button);
        waitUntil(login::isFinishing);
        assertEquals("+380508000001", PreferenceHelper.getUserPhone());
    }

    @Test
    public void codeIsResentAfterTheCooldownAndTheNewCodeLogsIn() throws Exception {
        String phone = "+380508000002";
        LoginActivity login = askCode("508000002");
        waitUntil(() -> shown(login, R.id.resend_sms_text));
        assertFalse(shown(login, R.id.button_resend_sms));
        // Right after the code is asked, the countdown reads 2:00, or 1:5x if a few seconds passed
        // before this check; the resend button stays hidden until it runs out.
        assertTrue(text(login, R.id.resend_sms_text).matches("You can request a new code in (2:00|1:5\\d)"));

        // two minutes later
        PreferenceHelper.setLastTimeSmsSend(phone, System.currentTimeMillis() - 2 * 60 * 1000);
        // The screen picks up the rewound time later rather than at once, so the resend button is
        // polled for.
        waitUntil(() -> shown(login, R.id.button_resend_sms));
        click(login, R.id.button_resend_sms);
        // After the resend the countdown is back, and the code typed next is the server's latest
        // one for this phone.
        waitUntil(() -> shown(login, R.id.resend_sms_text));

        type(login, R.id.edit_text_verify_code, server.lastSmsCode(phone));
        click(login, R.id.verify_button);
        waitUntil(login::isFinishing);
        assertNotNull(PreferenceHelper.getAuthToken());
    }

    @Test
    public void phoneScreenMakesTheSameNumberWaitOutTheCooldown() throws Exception {
        LoginActivity login = askCode("508000003");
        // Back from the code screen to the phone screen; settle lets the transition finish before
        // typing.
        login.onBackPressed();
        settle();
        type(login, R.id.phone_number_edit_text, "508000003");
        // The number still in its cooldown disables Continue and shows the remaining wait on it,
        // while another number enables it, so the cooldown is kept per phone number.
        assertFalse(login.findViewById(R.id.continue_button).isEnabled());
        assertTrue(text(login, R.id.continue_button).matches("Wait (2:00|1:5\\d)"));
        type(login, R.id.phone_number_edit_text, "508000004");
        assertTrue(login.findViewById(R.id.continue_button).isEnabled());

        type(login, R.id.phone_number_edit_text, "508000003");
        assertFalse(login.findViewById(R.id.continue_button).isEnabled());
        // Rewinding only this number's send time enables Continue again without retyping the
        // number.
        PreferenceHelper.setLastTimeSmsSend("+380508000003", System.currentTimeMillis() - 2 * 60 * 1000);
        waitUntil(() -> login.findViewById(R.id.continue_button).isEnabled());
    }

    @Test
    public void pickedCountryChangesTheNumbersMaskAndCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.welcome_start_button);
        click(login, R.id.frame_select_country_code);
        // next gives the activity the login screen started, here the country picker.
        SelectCountryActivity picker = next(login, SelectCountryActivity.class);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.list_countries);
        // The country list fills in later, so the row is polled for before it is clicked.
        waitUntil(() -> listRow(list, R.id.country_name, "(+376) Andorra") != null);
        listRow(list, R.id.country_name, "(+376) Andorra").performClick();
        settle();
        assertTrue(picker.isFinishing());

        assertEquals("(+376) Andorra", text(login, R.id.country_name));
        TextView number = (TextView) login.findViewById(R.id.phone_number_edit_text);
        // The picked country sets a six-digit mask shown as XXX XXX; typed digits fill it from the
        // left and the rest stays X, so 50800 shows as 508 00X.
        assertEquals("XXX XXX", number.getHint().toString());
        type(login, R.id.phone_number_edit_text, "50800");
        assertEquals("508 00X", number.getText().toString());
        // Continue stays disabled until every X of the mask is filled.
        assertFalse(login.findViewById(R.id.continue_button).isEnabled());
        type(login, R.id.phone_number_edit_text, "508001");
        assertEquals("508 001", number.getText().toString());
        click(login, R.id.continue_button);
        waitUntil(() -> shown(login, R.id.verify_button));
        // The code was asked for the picked country's code +376 followed by the six digits, not
        // for +380.
        assertNotNull(server.lastSmsCode("+376508001"));
    }

    @Test
    public void withoutNetworkThePhoneScreenSaysSoAndAsksNoCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // With no active network info the app sees no connection.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.welcome_start_button);
        type(login, R.id.phone_number_edit_text, "508000005");
        click(login, R.id.continue_button);
        waitUntil(() -> login.getString(R.string.informer_app_no_connection).equals(snackbar(login)));
        assertFalse(shown(login, R.id.verify_button));
        // No code was asked: the server holds none for this number.
        assertNull(server.lastSmsCode("+380508000005"));
    }

    /** The text of the snackbar the activity shows, or null. */
    private static String snackbar(Activity activity) {
        // The search covers the whole window, so the snackbar is found wherever it is attached;
        // null when none is shown.
        View bar = findView(activity.getWindow().getDecorView(), view -> view.getId() == R.id.snackbar_text);
        return bar == null ? null : ((TextView) bar).getText().toString();
    }
}
