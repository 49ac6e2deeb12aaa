// Part of the stand-in for the maker's servers (see StubServer): the endpoints of gift codes.
// The codes come from stubserver/gamecodes.json; which ones are used is kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenratra.gamecode.proto.GC;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

class GameCodeService {
    private static JSONArray codes;
    /** Used codes: a type 1 code by its key, a type 2 code by key and user id. */
    private static final Set<String> used = new HashSet<>();

    static void register(HttpServer server) {
        server.createContext("/gamecode/list", GameCodeService::list);
        server.createContext("/gamecode/activate", GameCodeService::activate);
    }

    /** Answers the codes that match: type 1 by cdkeys, type 2 by user id, type 3 by condition. */
    private static void list(HttpExchange exchange) throws IOException {
        GC.GCListRequest request;
        try {
            request = GC.GCListRequest.parseFrom(StubServer.body(exchange));
        } catch (IOException e) {
            StubServer.log("gamecode/list bad request: " + e.getMessage());
            StubServer.reply(exchange, 400, "bad request");
            return;
        }
        GC.GCListResponse.Builder response = GC.GCListResponse.newBuilder().setType(request.getType());
        synchronized (GameCodeService.class) {
            JSONArray all = codes();
            for (int i = 0; i < all.length(); i++) {
                JSONObject code = all.optJSONObject(i);
                boolean match;
                if (request.getType() == 1) {
                    match = request.getCdkeysList().contains(code.optString("cdkey"));
                } else if (request.getType() == 2) {
                    match = !request.getUserId().isEmpty() && request.getUserId().equals(code.optString("userId"));
                } else if (request.getType() == 3) {
                    match = !request.getCondition().isEmpty() && request.getCondition().equals(code.optString("condition"));
                } else {
                    match = false;
                }
                if (match) {
                    response.addGameCodes(GC.GameCode.newBuilder()
                            .setCdkey(code.optString("cdkey"))
                            .setContent(code.optString("content"))
                            .setStime(code.optLong("stime"))
                            .setEtime(code.optLong("etime"))
                            .setType(code.optInt("type"))
                            .setEcode(code.optInt("ecode")));
                }
            }
        }
        StubServer.log("gamecode/list type=" + request.getType() + " cdkeys=" + request.getCdkeysList()
                + " userId=" + request.getUserId() + " condition=" + request.getCondition()
                + " -> " + response.getGameCodesCount() + " codes");
        StubServer.reply(exchange, 200, response.build().toByteArray());
    }

    /**
     * Marks the code used. Unknown codes answer 404, used ones 409. A type 2 code is used per user;
     * a channel code (type 3) is shared by every device, which keeps its own used flag, so it is
     * never refused here.
     */
    private static void activate(HttpExchange exchange) throws IOException {
        GC.GCActivateRequest request;
        try {
            request = GC.GCActivateRequest.parseFrom(StubServer.body(exchange));
        } catch (IOException e) {
            StubServer.log("gamecode/activate bad request: " + e.getMessage());
            StubServer.reply(exchange, 400, "bad request");
            return;
        }
        String cdkey = request.getCdkey();
        int status;
        synchronized (GameCodeService.class) {
            JSONObject code = find(cdkey);
            if (code == null) {
                status = 404;
            } else {
                int type = code.optInt("type");
                String usedKey = type == 2 ? cdkey + "\n" + request.getUserId() : cdkey;
                if (type == 2 && !request.getUserId().equals(code.optString("userId"))) {
                    status = 403;
                } else if (type != 3 && (code.optBoolean("used") || used.contains(usedKey))) {
                    status = 409;
                } else {
                    used.add(usedKey);
                    status = 200;
                }
            }
        }
        StubServer.log("gamecode/activate cdkey=" + cdkey + " userId=" + request.getUserId() + " -> " + status);
        StubServer.reply(exchange, status, new byte[0]);
    }

    private static JSONObject find(String cdkey) {
        JSONArray all = codes();
        for (int i = 0; i < all.length(); i++) {
            JSONObject code = all.optJSONObject(i);
            if (code.optString("cdkey").equals(cdkey)) {
                return code;
            }
        }
        return null;
    }

    private static JSONArray codes() {
        if (codes == null) {
            try (InputStream in = GameCodeService.class.getResourceAsStream("/stubserver/gamecodes.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                codes = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stubserver/gamecodes.json cannot be read", e);
            }
        }
        return codes;
    }
}
