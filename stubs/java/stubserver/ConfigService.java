// Part of the stand-in for the maker's servers (see StubServer): the endpoints of remote config and A/B tests.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * POST /param/v1/: the remote configuration of config.json, as Base64 of
 * {"version", "updateTime" (seconds, when the server loaded it), "data": "[{\"k\":...,\"v\":...}]"}.
 * POST /abtest/v1/experiments: the experiments of abtest.json, each as {"name", "value", "path"}
 * with the path "experiment id/group".
 */
class ConfigService {
    private static JSONObject config;
    private static long configUpdateTime;
    private static JSONArray experiments;

    static void register(HttpServer server) {
        config = JSON.parseObject(read("config.json"));
        configUpdateTime = System.currentTimeMillis() / 1000;
        experiments = JSON.parseObject(read("abtest.json")).getJSONArray("experiments");
        server.createContext("/param/v1/", ConfigService::config);
        server.createContext("/abtest/v1/experiments", ConfigService::experiments);
    }

    private static void config(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod()) || request == null) {
            StubServer.reply(exchange, 400, "{}");
            return;
        }
        StubServer.log("config request appid=" + request.getString("appid") + " version=" + request.get("version")
                + " before_update_time=" + request.get("before_update_time"));
        JSONObject reply = new JSONObject();
        reply.put("version", config.getLongValue("version"));
        reply.put("updateTime", configUpdateTime);
        reply.put("data", config.getJSONArray("values").toJSONString());
        byte[] body = Base64.getEncoder().encode(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        StubServer.reply(exchange, 200, body);
    }

    private static void experiments(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod()) || request == null) {
            StubServer.reply(exchange, 400, "{}");
            return;
        }
        StubServer.log("abtest request appid=" + request.getString("appid") + " is_req=" + request.get("is_req"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < experiments.size(); i++) {
            JSONObject experiment = experiments.getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("name", experiment.getString("name"));
            item.put("value", experiment.get("value"));
            item.put("path", experiment.getString("id") + "/" + experiment.getString("group"));
            answer.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("experiments", answer);
        StubServer.reply(exchange, 200, reply.toJSONString());
    }

    private static String read(String name) {
        try (InputStream in = ConfigService.class.getResourceAsStream("/stubserver/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server cannot read " + name, e);
        }
    }
}
