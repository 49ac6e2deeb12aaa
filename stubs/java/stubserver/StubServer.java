// Stand-in for the maker's servers (accounts, cloud saves, gift codes, remote config and A/B,
// analytics collector, geo, time): not the real services. One in-process HTTP server on 127.0.0.1,
// state in memory; every request reaches it through the sdk.server setting.
package stubserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StubServer {
    private static HttpServer server;

    /** Starts the server on the port that sdk.server names, once; tests call it before they work. */
    public static synchronized void ensureStarted() {
        String origin = System.getProperty("sdk.server");
        start(origin == null ? 0 : URI.create(origin).getPort());
    }

    /** Starts the server (on a free port for 0) and points sdk.server at it; answers the origin. */
    public static synchronized String start(int port) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot listen on " + port, e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            GameCodeService.register(server);
            AuthService.register(server);
            StorageService.register(server);
            CollectorService.register(server);
            ConfigService.register(server);
            server.start();
            System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty("sdk.server");
    }

    /** A protobuf endpoint: answers the reply body, or throws Refused with the HTTP status. */
    interface Handler {
        byte[] handle(byte[] body) throws InvalidProtocolBufferException, Refused;
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Serves POSTs of protobuf messages with an X-AppKey header at path, one at a time under lock. */
    static void route(HttpServer server, final String label, String path, final Object lock, final Handler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 405, "{\"error\":\"POST only\"}");
                    return;
                }
                String appKey = exchange.getRequestHeaders().getFirst("X-AppKey");
                if (appKey == null || appKey.isEmpty()) {
                    log(label + " -> 401 no X-AppKey");
                    reply(exchange, 401, "{\"error\":\"missing X-AppKey\"}");
                    return;
                }
                byte[] answer;
                try {
                    synchronized (lock) {
                        answer = handler.handle(body(exchange));
                    }
                } catch (InvalidProtocolBufferException e) {
                    log(label + " -> 400 " + e.getMessage());
                    reply(exchange, 400, "{\"error\":\"bad request\"}");
                    return;
                } catch (Refused e) {
                    log(label + " -> " + e.code + " " + e.getMessage());
                    reply(exchange, e.code, "{\"error\":\"" + e.getMessage() + "\"}");
                    return;
                }
                reply(exchange, 200, answer);
            }
        });
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static void reply(HttpExchange exchange, int code, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }
}
