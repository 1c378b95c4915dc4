package ua.my.im.android.myua;

import org.java_websocket.client.WebSocketClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ConfirmVerification;
import ua.my.im.android.myua.objects.roster.ConfirmVerificationResp;
import ua.my.im.android.myua.objects.roster.RequestVerification;
import ua.my.im.android.myua.objects.roster.UpdateUser;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.objects.roster.UserResp;

/**
 * The other user of a test: another phone, speaking the app's wire format to the server stand-in
 * over HTTP and its own socket, and keeping every push it receives.
 */
public class Peer {

    public final String phone;
    public final String token;
    public final UserEntity user;
    public final List<RosterObject> received = new CopyOnWriteArrayList<>();
    private final StubServer server;
    private WebSocketClient socket;

    /** Signs up with the code the server sent and names the main profile. */
    public Peer(StubServer server, String phone, String name) throws Exception {
        this.server = server;
        this.phone = phone;
        RequestVerification request = new RequestVerification();
        request.phone = phone;
        request.deviceType = 1;
        post(request);
        ConfirmVerification confirm = new ConfirmVerification();
        confirm.deviceId = "peer-" + phone;
        confirm.deviceName = "Peer phone";
        confirm.phone = phone;
        confirm.smsCode = server.lastSmsCode(phone);
        token = ((ConfirmVerificationResp) post(confirm)).token;
        UpdateUser update = new UpdateUser();
        update.user = new UserEntity();
        update.user.name = name;
        update.profileType = 1;
        user = ((UserResp) post(update)).user;
    }

    /** One request over HTTP with this peer's token; the reply record. */
    public RosterObject post(RosterObject request) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort()
                + "/api/v1/?token=" + token).openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        try (OutputStream out = http.getOutputStream()) {
            out.write(RosterObjectHydrator.generateBytesToSendFromObject(request));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        return RosterObjectHydrator.generateClassFromByteArray(body.toByteArray());
    }

    /** Opens this peer's IM socket; pushes and replies land in received. */
    public Peer connect() throws Exception {
        socket = AppHarness.rosterSocket(new URI("ws://127.0.0.1:" + server.wsPort() + "/ws?token=" + token),
                received::add);
        socket.connectBlocking(5, TimeUnit.SECONDS);
        return this;
    }

    public void send(RosterObject request) {
        socket.send(RosterObjectHydrator.generateBytesToSendFromObject(request));
    }

    /** Waits for a received record of this class that the test accepts. */
    @SuppressWarnings("unchecked")
    public <T extends RosterObject> T await(Class<T> type, java.util.function.Predicate<T> accept) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (RosterObject object : received) {
                if (type.isInstance(object) && accept.test((T) object)) return (T) object;
            }
            AppHarness.settle();
        }
        throw new AssertionError("no " + type.getSimpleName() + " received");
    }
}
