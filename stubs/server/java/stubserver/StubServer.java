// Stands in for the app's server: HTTP POST for the ID and IM endpoints (api/v1/?token=), HTTP GET
// of uploaded files (/files/<name>), and a WebSocket port for the IM socket (/ws?token=) and the
// media upload socket (/upload/?type=&extension=&thumbs=), all on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StubServer {

    private final Backend backend = new Backend();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4);
    private final CountDownLatch wsStarted = new CountDownLatch(1);
    private volatile Exception wsFailure;
    private HttpServer http;
    private Sockets sockets;
    private int fileSeq;

    private StubServer() {
    }

    /** Starts both servers on 127.0.0.1; a port of 0 takes any free port. */
    public static StubServer start(int httpPort, int wsPort) throws IOException, InterruptedException {
        StubServer s = new StubServer();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        s.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        s.http.createContext("/", s::serveHttp);
        StickerService.register(s.http);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.sockets = s.new Sockets(new InetSocketAddress(loopback, wsPort));
        s.sockets.setReuseAddr(true);
        s.sockets.setConnectionLostTimeout(0);
        s.sockets.start();
        s.wsStarted.await();
        if (s.wsFailure != null) {
            s.http.stop(0);
            s.pool.shutdownNow();
            throw new IOException("WebSocket port " + wsPort + " unavailable", s.wsFailure);
        }
        return s;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        sockets.stop(1000);
        pool.shutdownNow();
    }

    /** The HTTP server, so that other stand-ins can add their own contexts. */
    public HttpServer http() {
        return http;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return sockets.getPort();
    }

    /** The last SMS code "sent" to this phone number, or null. */
    public String lastSmsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    /** Bans the user with this phone number: every request then gets error 10. */
    public void banUser(String phone) {
        backend.ban(phone);
    }

    /** Closes the IM sockets of the user with this phone number, as a lost network would. */
    public void dropSockets(String phone) {
        backend.dropSockets(phone);
    }

    /** Feedback received so far, each as {userId, topic, message}. */
    public List<String[]> feedback() {
        return backend.feedback();
    }

    /** Points an in-process app at this server through its address properties. */
    public void pointClientHere() {
        String base = "http://127.0.0.1:" + httpPort() + "/";
        System.setProperty("myua.id.url", base);
        System.setProperty("myua.im.url", base);
        System.setProperty("myua.ws.url", "ws://127.0.0.1:" + wsPort() + "/ws?token=");
        System.setProperty("myua.upload.url", "ws://127.0.0.1:" + wsPort() + "/upload/");
        System.setProperty("myua.stickers.url", "http://127.0.0.1:" + httpPort() + StickerService.PATH);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        StubServer s = start(httpPort, wsPort);
        System.out.println("[stub server] HTTP (ID and IM api/v1/, files/) on http://127.0.0.1:" + s.httpPort() + "/");
        System.out.println("[stub server] WebSocket (ws, upload/) on ws://127.0.0.1:" + s.wsPort() + "/");
        System.out.println("[stub server] client properties: -Dmyua.id.url=http://127.0.0.1:" + s.httpPort()
                + "/ -Dmyua.im.url=http://127.0.0.1:" + s.httpPort() + "/ -Dmyua.ws.url=ws://127.0.0.1:"
                + s.wsPort() + "/ws?token= -Dmyua.upload.url=ws://127.0.0.1:" + s.wsPort() + "/upload/"
                + " -Dmyua.stickers.url=http://127.0.0.1:" + s.httpPort() + StickerService.PATH);
    }

    private void serveHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        String type = "application/binary";
        if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            out = files.get(name);
            type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        } else if (ex.getRequestMethod().equals("POST") && (path.endsWith("api/v1/") || path.endsWith("api/v1"))) {
            // errors too go out with status 200: the app drops a non-200 reply that has a body
            out = backend.handle(readAll(ex.getRequestBody()), query(ex.getRequestURI(), "token"), null);
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** A query parameter as written (the app does not URL-encode), or null. */
    private static String query(URI uri, String key) {
        String q = uri.getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return null;
    }

    /**
     * Bytes of one upload, collected until the client sends {'UploadDone'}; each thumbnail asked
     * for (thumbs=picture,avatar) is served beside the file as "<thumb>-<name>".
     */
    private static final class Upload {
        final String extension;
        final String thumbs;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(String extension, String thumbs) {
            this.extension = extension == null || extension.isEmpty() ? "bin" : extension;
            this.thumbs = thumbs == null ? "" : thumbs;
        }
    }

    private final class Sockets extends WebSocketServer {

        Sockets(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            wsStarted.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            URI uri = URI.create(handshake.getResourceDescriptor());
            if (uri.getPath().startsWith("/upload")) {
                conn.setAttachment(new Upload(query(uri, "extension"), query(uri, "thumbs")));
                greet(conn, new Rec("UploadReady"), false);
            } else if (uri.getPath().startsWith("/ws")) {
                try {
                    conn.setAttachment(backend.attach(query(uri, "token"), conn));
                    greet(conn, new Rec("AuthResp"), false);
                } catch (Backend.Failure f) {
                    greet(conn, Backend.error(0, f.code, f.getMessage()), true);
                }
            } else {
                conn.close();
            }
        }

        /**
         * The first message goes out a moment after the handshake: AndroidAsync holds back data
         * that arrives before the app has set its data callback.
         */
        private void greet(WebSocket conn, Rec first, boolean thenClose) {
            pool.schedule(() -> {
                conn.send(first.bytes());
                if (thenClose) {
                    conn.close();
                }
            }, 200, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            Object att = conn.getAttachment();
            if (att instanceof Backend.User) {
                byte[] reply = backend.handle(bytes, null, (Backend.User) att);
                if (reply != null) {
                    conn.send(reply);
                }
            } else if (att instanceof Upload) {
                Upload up = (Upload) att;
                if (isUploadDone(bytes)) {
                    String name;
                    synchronized (StubServer.this) {
                        name = ++fileSeq + "." + up.extension;
                    }
                    files.put(name, up.data.toByteArray());
                    // each thumbnail asked for ("thumbs=picture,avatar") lies beside it as
                    // "<thumb>-<name>", here the picture itself, not scaled down
                    for (String thumb : up.thumbs.split(",")) {
                        if (!thumb.isEmpty()) {
                            files.put(thumb + "-" + name, up.data.toByteArray());
                        }
                    }
                    String link = "http://127.0.0.1:" + httpPort() + "/files/" + name;
                    conn.send(new Rec("UploadComplete").set("resourceLink", link).bytes());
                } else {
                    up.data.write(bytes, 0, bytes.length);
                }
            }
        }

        private boolean isUploadDone(byte[] bytes) {
            if (bytes.length > 32 || bytes.length == 0 || (bytes[0] & 0xff) != 131) {
                return false;
            }
            try {
                return Rec.parse(bytes).name.equals("UploadDone");
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            if (conn.getAttachment() instanceof Backend.User) {
                backend.detach((Backend.User) conn.getAttachment(), conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("[stub server] socket error: " + ex);
            if (conn == null) {
                wsFailure = ex;
                wsStarted.countDown();
            }
        }
    }
}
