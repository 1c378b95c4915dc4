package ua.my.im.android.myua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;
import ua.my.im.android.myua.helpers.MediaProcessor;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.Message;
import ua.my.im.android.myua.objects.roster.MessageEntity;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.Typing;
import ua.my.im.android.myua.objects.roster.UpdateUser;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.screens.activities.LoginActivity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.activities.ProfileActivity;

/**
 * Runs the app under Robolectric against the server stand-in, started in-process on loopback,
 * and drives its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static StubServer server;

    /** Activity starts seen while waiting for another, kept for a later wait. */
    private static final List<Intent> started = new ArrayList<>();

    /** One server for all tests: the app reads its addresses once. Each test uses its own phone numbers. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0, 0);
            server.pointClientHere();
        }
    }

    /**
     * The next test starts as a new process would: replies still on their way land first (AsyncHttpClient's
     * thread outlives the test), then the app's static state goes with this one.
     */
    @After
    public void endProcess() throws Exception {
        try {
            settle();
            Thread.sleep(300);
        } finally {
            started.clear();
            clear(PreferenceHelper.class, "mContext");
            clear(MediaProcessor.class, "mediaProcessor");
            clear(EventBus.class, "defaultInstance");
            clear(Dexter.class, "instance");
        }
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
        for (int i = 0; i < 1000; i++) {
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

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a start of an activity of this class, by any screen or the app; other starts are kept for later. */
    protected static Intent awaitStart(Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            List<Intent> newest = new ArrayList<>();
            for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
                 intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                newest.add(0, intent);
            }
            started.addAll(newest);
            for (Intent intent : started) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    started.remove(intent);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the activity to start another of the given class, then starts it; other starts are kept for later. */
    protected static <A extends Activity> A next(final Activity from, final Class<A> type) throws Exception {
        return start(type, awaitStart(type));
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

    /** A user logs in on this phone with the code the server sent and lands on the main screen. */
    protected static MainNavigatorActivity logIn(String nationalNumber) throws Exception {
        LoginActivity login = askCode(nationalNumber);
        type(login, R.id.edit_text_verify_code, server.lastSmsCode("+380" + nationalNumber));
        click(login, R.id.verify_button);
        return next(login, MainNavigatorActivity.class);
    }

    /** A new user logs in with the code the server sent, names the main profile and lands in the drawer. */
    protected static MainNavigatorActivity signUp(String nationalNumber, String name) throws Exception {
        MainNavigatorActivity main = logIn(nationalNumber);
        nameProfile(next(main, ProfileActivity.class), name);
        return main;
    }

    /** Types the name on the screen that creates a profile and taps done; the screen closes. */
    protected static void nameProfile(ProfileActivity profile, String name) throws Exception {
        type(profile, R.id.edit, name);
        click(profile, R.id.change_button);
        waitUntil(profile::isFinishing);
    }

    /** The peer makes its public profile under this name. */
    protected static Peer withPublicProfile(Peer peer, String name) throws Exception {
        UpdateUser update = new UpdateUser();
        update.user = new UserEntity();
        update.user.name = name;
        update.profileType = 2;
        peer.post(update);
        return peer;
    }

    /**
     * Dexter's permission screen, as the system starts it for the request waiting on it: the user allows
     * or refuses all it asks.
     */
    protected static void answerPermissionScreen(boolean allow) throws Exception {
        DexterActivity screen = start(DexterActivity.class, awaitStart(DexterActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] answers = new int[asked.requestedPermissions.length];
            Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        }
        settle();
        waitUntil(() -> !Dexter.isRequestOngoing());
    }

    /** The text of the TextView with this id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the view is a TextView, shown, with exactly this text. */
    protected static boolean showsText(View view, String text) {
        return view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString());
    }

    /** Whether the screen shows a TextView with exactly this text. */
    protected static boolean screenShows(Activity activity, String text) {
        return findView(activity.getWindow().getDecorView(), view -> showsText(view, text)) != null;
    }

    /** The first view under root, root included, that matches; or null. */
    protected static View findView(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findView(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list whose TextView with this id reads this text, or null. */
    protected static View listRow(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        return null;
    }

    /** The row of a list (its RecyclerView's child) that holds this view. */
    protected static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The row of a chats list on the screen that shows this title, or null. */
    protected static View chatRow(Activity activity, String title) {
        View label = findView(activity.getWindow().getDecorView(),
                view -> view.getId() == R.id.chat_title && showsText(view, title));
        return label == null ? null : rowOf(label);
    }

    /** The chat-list row titled so, once the list shows it. */
    protected static View waitForRow(MainNavigatorActivity main, String title) throws Exception {
        waitUntil(() -> chatRow(main, title) != null);
        return chatRow(main, title);
    }

    /** Taps the chat titled so in the chats list, once it shows there; the chat that opens. */
    protected static MessagingActivity openChat(MainNavigatorActivity main, String title) throws Exception {
        waitForRow(main, title).performClick();
        MessagingActivity chat = next(main, MessagingActivity.class);
        settle();
        return chat;
    }

    /** Opens the chat with the peer's main profile straight away, as the contact card does. */
    protected static MessagingActivity startChatWith(Activity from, Peer peer) throws Exception {
        MessagingActivity chat = start(MessagingActivity.class,
                Intents.getMessagingRoomActivity(from, peer.user.id, peer.user.name, 1));
        settle();
        return chat;
    }

    /** Taps the drawer item and waits for its screen to come up in the main screen. */
    protected static void openFromDrawer(MainNavigatorActivity main, int item, Class<? extends Fragment> screen)
            throws Exception {
        click(main, item);
        waitUntil(() -> screen.isInstance(screen(main)) && screen(main).isResumed());
    }

    /** The screen the main screen shows. */
    protected static Fragment screen(MainNavigatorActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Whether the dialog shown last is still showing. */
    protected static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Taps this button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    protected static void tapDialogButton(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /**
     * Back on the screen on top: it finishes, and the system pauses, stops and destroys it; the screen
     * beneath comes to the front again (resumed, if it was paused).
     */
    protected static void back(Activity top, Activity beneath) throws Exception {
        top.onBackPressed();
        assertTrue(top.isFinishing());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(top);
        if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(beneath) == Stage.PAUSED) {
            system.callActivityOnResume(beneath);
        }
        system.callActivityOnStop(top);
        system.callActivityOnDestroy(top);
        settle();
    }

    /** Hands the result of a screen that finishes back to the screen that started it. */
    protected static void finishInto(Activity finished, Activity caller) throws Exception {
        waitUntil(finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * A message as the other phone sends it, without media or place: to a feed of this type (1 a main
     * profile, 3 a venue, 4 a public profile), of this kind (1 text, 2 media, 7 sticker).
     */
    protected static Message message(int feedType, String feedId, int kind, String payload) {
        Message message = new Message();
        message.ref = 1;
        message.feedType = feedType;
        message.feedId = feedId;
        message.message = new MessageEntity();
        message.message.type = 1;
        message.message.kind = kind;
        message.message.payload = payload;
        message.message.media = new ArrayList<>();
        message.message.geo = new ArrayList<>();
        return message;
    }

    /** What the other side has got (delivered) and read (seen) of a main-profile chat, as message times. */
    protected static Pointer pointer(String feedId, long delivered, long seen) {
        Pointer pointer = new Pointer();
        pointer.ref = 2;
        pointer.feedType = 1;
        pointer.feedId = feedId;
        pointer.delivered = delivered;
        pointer.seen = seen;
        return pointer;
    }

    /** The user is typing in a main-profile chat. */
    protected static Typing typing(String feedId, String userId) {
        Typing typing = new Typing();
        typing.feedId = feedId;
        typing.feedType = 1;
        typing.userId = userId;
        return typing;
    }

    /** Writes a blank square PNG of this side to the file. */
    protected static File blankPicture(File file, int side) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A socket to the server that hands each binary record it receives, decoded, to the consumer. */
    protected static WebSocketClient rosterSocket(URI uri, Consumer<RosterObject> records) {
        return new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                records.accept(RosterObjectHydrator.generateClassFromByteArray(data));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
    }

    /** A content provider of the phone that only answers queries: nothing is written to it. */
    protected abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
