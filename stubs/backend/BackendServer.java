// Backend replacement (stand-in for the app's server, which can't be had): a small HTTP server on
// this machine's loopback that keeps its own state and answers the app's API, and the live chat's
// websocket on a second port (the HTTP port + 1, or the system property backend.socket.port; 0
// picks a free one). Started in-process by the start and by the tests, and runnable alone (main).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

    /** The scheme's default port: several of the app's requests rebuild URLs from scheme and host only. */
    public static final int DEFAULT_PORT = 80;

    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    private static final AtomicLong LAST_ACTIVITY = new AtomicLong();

    private final HttpServer server;
    private final Api api;
    private final ChatSocket socket;

    private BackendServer(HttpServer server, Api api, ChatSocket socket) {
        this.server = server;
        this.api = api;
        this.socket = socket;
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final Api api = new Api("http://localhost" + (port == DEFAULT_PORT ? "" : ":" + port));
        ChatSocket socket = new ChatSocket(api, Integer.getInteger("backend.socket.port", port + 1));
        api.socket = socket;
        api.socketBase = "ws://localhost:" + socket.port();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                IN_FLIGHT.incrementAndGet();
                LAST_ACTIVITY.set(System.currentTimeMillis());
                try {
                    Api.Reply reply = api.handle(exchange.getRequestMethod(), exchange.getRequestURI(),
                            exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
                    if (Boolean.getBoolean("backend.log")) {
                        System.err.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                                + " -> " + reply.status + " " + new String(reply.body, 0, Math.min(reply.body.length, 160), "UTF-8"));
                    }
                    exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                    exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply.body);
                    out.close();
                } finally {
                    exchange.close();
                    LAST_ACTIVITY.set(System.currentTimeMillis());
                    IN_FLIGHT.decrementAndGet();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return new BackendServer(server, api, socket);
    }

    public void stop() {
        server.stop(0);
        socket.stop();
    }

    public Api api() {
        return api;
    }

    /** Requests being answered now (the host waits for them before it reads the screen). */
    public static int inFlight() {
        return IN_FLIGHT.get();
    }

    public static long lastActivityMillis() {
        return LAST_ACTIVITY.get();
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port);
        System.out.println("backend replacement listening on http://localhost:" + port
                + ", chat socket on port " + server.socket.port());
    }
}
