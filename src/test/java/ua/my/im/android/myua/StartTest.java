/*
 * Checks first launch: the application object is MyUaApplication, and LoginActivity opens on a
 * welcome screen with its action bar hidden. After the start button it shows the phone number
 * entry with the action bar, Ukraine preset as the country, and continue disabled.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ua.my.im.android.myua.screens.activities.LoginActivity;

/** The app starts as on a phone: the host creates MyUaApplication, then the launcher, LoginActivity. */
public class StartTest extends AppHarness {

    @Test
    public void appStartsOnTheWelcomeScreenAndGoesOnToThePhoneNumber() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyUaApplication);
        LoginActivity login = start(LoginActivity.class);
        assertTrue(shown(login, R.id.welcome_start_button));
        assertFalse(login.getSupportActionBar().isShowing());

        click(login, R.id.welcome_start_button);
        assertTrue(shown(login, R.id.phone_number_edit_text));
        assertTrue(login.getSupportActionBar().isShowing());
        assertEquals("(+380) Україна", text(login, R.id.country_name));
        // With no number typed yet, continue cannot be pressed.
        assertFalse(login.findViewById(R.id.continue_button).isEnabled());
    }
}
