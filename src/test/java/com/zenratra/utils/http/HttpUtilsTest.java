package com.zenratra.utils.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules every request rests on: the sdk.server origin, and which replies count as failures. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String savedOrigin;
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(10);
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);

    @Before
    public void setUp() throws IOException {
        // Answers "/fail..." with 503 and anything else with 200 "ok", recording what it got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            // Background requests of the app's own start may reach this server too: record only the test's.
            if (exchange.getRequestURI().getPath().startsWith("/gamecode")) received.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("X-AppKey") + " " + body.toString("UTF-8"));
            int code = exchange.getRequestURI().getPath().startsWith("/fail") ? 503 : 200;
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        savedOrigin = System.getProperty("sdk.server");
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        if (savedOrigin == null) {
            System.clearProperty("sdk.server");
        } else {
            System.setProperty("sdk.server", savedOrigin);
        }
        server.stop(0);
    }

    @Test
    public void requestGoesToTheServerSettingWithPathQueryHeaderAndBody() throws Exception {
        Map<String, String> headers = Collections.singletonMap("X-AppKey", "key1");
        final Thread caller = Thread.currentThread();
        HttpUtils.post(" https://gamecode.example/gamecode/list?a=1&b=2", "2.0", null, true, headers,
                "body".getBytes(StandardCharsets.UTF_8), new XCallback() {
                    @Override
                    public void onResponse(Response response) {
                        results.add(Thread.currentThread() == caller ? "caller thread" : response);
                    }

                    @Override
                    public void onFailure(Response response, int errorCode, String errorMsg) {
                        results.add("failure " + errorCode);
                    }
                });

        assertEquals("/gamecode/list?a=1&b=2 2.0 key1 body", received.poll(10, TimeUnit.SECONDS));
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result instanceof Response);
        assertEquals(200, ((Response) result).responseCode);
        assertArrayEquals("ok".getBytes(StandardCharsets.UTF_8), ((Response) result).responseContent);
    }

    @Test
    public void non2xxReplyReachesOnFailureWithItsCode() throws Exception {
        HttpUtils.post("http://203.0.113.10/fail?p=1", "data", new XCallback() {
            @Override
            public void onResponse(Response response) {
                results.add("response");
            }

            @Override
            public void onFailure(Response response, int errorCode, String errorMsg) {
                results.add(response.responseCode + " " + errorCode);
            }
        });
        assertEquals("503 503", results.poll(10, TimeUnit.SECONDS));

        HttpUtils.get("https://geo.example/fail", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                results.add(e);
            }

            @Override
            public void onResponse(Response response) {
                results.add("response");
            }
        });
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result instanceof IOException);
    }
}
