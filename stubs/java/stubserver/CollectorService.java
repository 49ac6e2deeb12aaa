// Part of the stand-in for the maker's servers (see StubServer): the endpoints of the analytics collector, fid, geo and time.
package stubserver;

import biz2.Geo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class CollectorService {
    // The upload strategy the config answers: up to 10 rows per event upload, every 2 seconds,
    // Base64-gzip encoded (10 rows per encoded upload).
    private static final String UPLOAD_STRATEGY = "{\"mount\":10,\"gap\":2,\"encode\":1,\"encodeMount\":10}";

    private static final List<JSONObject> eventRows = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> userRows = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> refusedEventRows = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> refusedUserRows = new CopyOnWriteArrayList<>();
    private static final Map<String, String> fidOfBid = new ConcurrentHashMap<>();
    private static volatile boolean refuseUploads;
    private static volatile String nextFidLoginReply;

    static void register(HttpServer server) {
        server.createContext("/sapi/v1/config/", CollectorService::config);
        server.createContext("/sapi/v1/user/login", CollectorService::login);
        server.createContext("/sapi/v1/time", CollectorService::time);
        server.createContext("/track/v1/event/", exchange -> upload(exchange, "event"));
        server.createContext("/track/v1/user/", exchange -> upload(exchange, "user"));
        server.createContext("/getgeo", CollectorService::geo);
        server.createContext("/log", CollectorService::statusLog);
    }

    /** Test-facing: the rows the collector kept ("event" or "user"), in arrival order. */
    public static List<JSONObject> rows(String kind) {
        return new ArrayList<>("event".equals(kind) ? eventRows : userRows);
    }

    /** Test-facing: the rows of the uploads it refused while refuseUploads was on. */
    public static List<JSONObject> refusedRows(String kind) {
        return new ArrayList<>("event".equals(kind) ? refusedEventRows : refusedUserRows);
    }

    /** Test-facing: while on, every upload is answered 500 and nothing is kept. */
    public static void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    /** Test-facing: the next fid login is answered 200 with this body. */
    public static void answerNextFidLogin(String body) {
        nextFidLoginReply = body;
    }

    // GET /sapi/v1/config/{appid}
    private static void config(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestURI().getPath().substring("/sapi/v1/config/".length());
        if (appId.isEmpty() || "null".equals(appId)) {
            StubServer.log("collector config: no app id");
            StubServer.reply(exchange, 200, "{\"code\":\"404\",\"msg\":\"unknown app\"}");
            return;
        }
        StubServer.log("collector config " + appId + " -> " + UPLOAD_STRATEGY);
        StubServer.reply(exchange, 200, "{\"code\":\"200\",\"data\":{\"eventUpload\":" + UPLOAD_STRATEGY + "}}");
    }

    // POST /sapi/v1/user/login: x-sign = SHA-1(version U+2063 nonce U+2063 timestamp U+2063 MD5(body))
    private static void login(HttpExchange exchange) throws IOException {
        String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        String reply = nextFidLoginReply;
        if (reply != null) {
            nextFidLoginReply = null;
            StubServer.log("collector fid login -> " + reply);
            StubServer.reply(exchange, 200, reply);
            return;
        }
        String sign = digest("SHA-1", header(exchange, "x-app-version") + "\u2063" + header(exchange, "x-nonce")
                + "\u2063" + header(exchange, "x-timestamp") + "\u2063" + digest("MD5", body));
        if (!sign.equals(header(exchange, "x-sign"))) {
            StubServer.log("collector fid login refused: bad sign");
            StubServer.reply(exchange, 200, "{\"code\":\"401\",\"msg\":\"bad sign\"}");
            return;
        }
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (Exception e) {
            StubServer.reply(exchange, 200, "{\"code\":\"400\",\"msg\":\"bad body\"}");
            return;
        }
        String did = request.optString("did");
        String bid = request.optString("bid");
        String fid = request.optString("fid");
        if (!bid.isEmpty() && !fid.isEmpty()) {
            fidOfBid.put(bid, fid);
        } else if (!bid.isEmpty() && fidOfBid.containsKey(bid)) {
            fid = fidOfBid.get(bid);
        } else {
            // The fid a device gets: derived from the app id and the device id.
            fid = "f" + digest("MD5", request.optString("appid") + "/" + did).substring(0, 20);
        }
        StubServer.log("collector fid login did=" + did + " bid=" + bid + " -> fid " + fid);
        StubServer.reply(exchange, 200, "{\"code\":\"200\",\"data\":{\"fid\":\"" + fid + "\"}}");
    }

    // GET /sapi/v1/time: the server's time in ms
    private static void time(HttpExchange exchange) throws IOException {
        long now = System.currentTimeMillis();
        StubServer.log("collector time -> " + now);
        StubServer.reply(exchange, 200, "{\"code\":\"200\",\"data\":{\"time\":" + now + "}}");
    }

    // POST /track/v1/event/ (a JSON array of rows) and /track/v1/user/ (one row), Base64-gzip when encoded
    private static void upload(HttpExchange exchange, String kind) throws IOException {
        String text = new String(StubServer.body(exchange), StandardCharsets.UTF_8).trim();
        boolean encoded = !(text.startsWith("[") || text.startsWith("{"));
        List<JSONObject> rows = new ArrayList<>();
        try {
            if (encoded) {
                text = gunzip(Base64.getDecoder().decode(text));
            }
            if ("event".equals(kind)) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    rows.add(array.getJSONObject(i));
                }
            } else {
                rows.add(new JSONObject(text));
            }
        } catch (Exception e) {
            StubServer.log("collector " + kind + " upload refused: unreadable body");
            StubServer.reply(exchange, 400, "{\"code\":\"400\",\"msg\":\"unreadable body\"}");
            return;
        }
        StringBuilder line = new StringBuilder();
        for (JSONObject row : rows) {
            // sign = MD5(__appid#__sdk_send_time#__none_id); every row carries the fid
            String sign = digest("MD5", row.optString("__appid") + "#" + row.optString("__sdk_send_time") + "#" + row.optString("__none_id"));
            if (!sign.equals(row.optString("sign")) || row.optString("__fid").isEmpty()) {
                StubServer.log("collector " + kind + " upload refused: bad sign or no fid: " + row);
                StubServer.reply(exchange, 400, "{\"code\":\"400\",\"msg\":\"bad sign or no fid\"}");
                return;
            }
            line.append(" ").append("event".equals(kind) ? row.optString("__event") : row.optString("__data_type"))
                    .append(" ").append(row.optJSONObject("props"));
        }
        if (refuseUploads) {
            ("event".equals(kind) ? refusedEventRows : refusedUserRows).addAll(rows);
            StubServer.log("collector " + kind + " upload refused (500), " + rows.size() + " rows:" + line);
            StubServer.reply(exchange, 500, "{\"code\":\"500\"}");
            return;
        }
        ("event".equals(kind) ? eventRows : userRows).addAll(rows);
        StubServer.log("collector " + kind + " upload" + (encoded ? " (encoded)" : "") + ", " + rows.size() + " rows:" + line);
        StubServer.reply(exchange, 200, "{\"code\":\"200\"}");
    }

    // GET /getgeo: a biz2.Geo.Response with the country of the request (here: the machine's locale)
    private static void geo(HttpExchange exchange) throws IOException {
        String country = Locale.getDefault().getCountry();
        StubServer.log("geo -> " + country);
        StubServer.reply(exchange, 200, Geo.Response.newBuilder().setCty(country).build().toByteArray());
    }

    // GET /log?p=1&c=<code|count,...>&u=<url>...: the upload status codes the SDK kept
    private static void statusLog(HttpExchange exchange) throws IOException {
        if (!"/log".equals(exchange.getRequestURI().getPath())) {
            StubServer.reply(exchange, 404, new byte[0]);
            return;
        }
        StubServer.log("collector status log " + exchange.getRequestURI().getRawQuery());
        StubServer.reply(exchange, 200, new byte[0]);
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String gunzip(byte[] bytes) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
