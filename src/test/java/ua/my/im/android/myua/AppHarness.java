package ua.my.im.android.myua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.karumi.dexter.Dexter;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;
import ua.my.im.android.myua.helpers.MediaProcessor;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.screens.activities.LoginActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.ProfileActivity;

/**
 * Runs the app under Robolectric against the server stand-in, started in-process on loopback,
 * and drives its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static StubServer server;

    /** One server for all tests: the app reads its addresses once. Each test uses its own phone numbers. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0, 0);
            server.pointClientHere();
        }
    }

    /** The next test starts as a new process would: the app's static state goes with this one. */
    @After
    public void endProcess() throws Exception {
        clear(PreferenceHelper.class, "mContext");
        clear(MediaProcessor.class, "mediaProcessor");
        clear(EventBus.class, "defaultInstance");
        clear(Dexter.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The device as a phone reports it. */
    @Before
    public void phone() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper, a little fake time at a go, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Boolean done = condition.call();
            if (done != null && done) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets pending work on the main looper and the network settle. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    protected static <A extends Activity> A start(Class<A> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Waits for the activity to start another of the given class, then starts it; other starts are passed over. */
    protected static <A extends Activity> A next(final Activity from, final Class<A> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null && found[0] == null;
                 intent = shadowOf(from).getNextStartedActivity()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return start(type, found[0]);
    }

    protected static void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Types the number and asks for a code: the phone-number screen after the welcome screen. */
    protected static LoginActivity askCode(String nationalNumber) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.welcome_start_button);
        type(login, R.id.phone_number_edit_text, nationalNumber);
        click(login, R.id.continue_button);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(login, R.id.verify_button);
            }
        });
        return login;
    }

    /** A new user logs in with the code the server sent, names the main profile and lands in the drawer. */
    protected static MainNavigatorActivity signUp(String nationalNumber, String name) throws Exception {
        LoginActivity login = askCode(nationalNumber);
        type(login, R.id.edit_text_verify_code, server.lastSmsCode("+380" + nationalNumber));
        click(login, R.id.verify_button);
        MainNavigatorActivity main = next(login, MainNavigatorActivity.class);
        ProfileActivity profile = next(main, ProfileActivity.class);
        type(profile, R.id.edit, name);
        click(profile, R.id.change_button);
        waitUntil(() -> profile.isFinishing());
        return main;
    }
}
