package ua.my.im.android.myua;

import android.app.Application;

import com.karumi.dexter.Dexter;

import java.util.concurrent.atomic.AtomicInteger;

import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.websocket.RosterCallback;
import ua.my.im.android.myua.websocket.SocketConnection;

public class MyUaApplication extends Application {

    private final AtomicInteger ref = new AtomicInteger();
    private SocketConnection socket;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
        Dexter.initialize(this);
        socket = new SocketConnection(this);
        addWebSocket();
    }

    /**
     * Unique and non-zero, from any thread.
     */
    public int getRef() {
        return ref.incrementAndGet();
    }

    /**
     * Sends without waiting for a reply.
     */
    public void sendClientTuple(byte[] bytes) {
        socket.send(bytes);
    }

    /**
     * The reply with this ref reaches callback on the main thread: an ErrorResp, or no reply
     * within 30 s (code ERROR_CODE_SOCKET_TIMEOUT), goes to error, any other record to success.
     */
    public <T extends RosterObject> void sendClientTuple(byte[] bytes, int ref, boolean bySocket,
                                                         RosterCallback<T> callback) {
        socket.send(bytes, ref, callback);
    }

    /**
     * Opens the IM socket with the stored token unless it is open already; without a token it
     * does nothing. Sending opens it too.
     */
    public void addWebSocket() {
        socket.connect();
    }
}
