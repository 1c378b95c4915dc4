package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.screens.activities.LoginActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;

/** Jobs 1 and 2: log in with a phone number and an SMS code; a stored token skips login. */
public class LoginTest extends AppHarness {

    @Test
    public void newUserLogsInNamesTheProfileAndLandsInTheDrawer() throws Exception {
        MainNavigatorActivity main = signUp("501110001", "Olena");
        waitUntil(() -> "Olena".equals(((TextView) main.findViewById(R.id.username)).getText().toString()));
        assertEquals("Olena", PreferenceHelper.getIdUser().name);
        assertNotNull(PreferenceHelper.getAuthToken());
    }

    @Test
    public void storedTokenGoesStraightToTheMainScreen() throws Exception {
        signUp("501110002", "Taras");
        LoginActivity again = start(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainNavigatorActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
