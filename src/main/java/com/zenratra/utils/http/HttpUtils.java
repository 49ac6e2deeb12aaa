/*
 * Sends HTTP requests through HttpURLConnection on a shared pool of daemon threads. Each public
 * method queues one task, which calls the send overload that matches its callback type: the
 * XCallback form reports failures as the Response with a code and a message, and the Callback form
 * as a Request with an IOException. Both call exchange, which resolves the address through target,
 * writes the headers and body, and fills the Response with the status and body bytes.
 */
package com.zenratra.utils.http;

import com.zenratra.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each request off the calling thread and calls back on that worker thread: a 2xx reply goes
 * to onResponse with the body bytes, any other reply or an I/O failure to onFailure.
 * When the system property sdk.server is set (an origin such as http://127.0.0.1:8731), every
 * request goes to that origin instead of the URL's scheme, host and port, keeping path and query.
 */
public class HttpUtils {
    /**
     * Applied to connecting and to each read separately, so a whole request can run longer than 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * A cached pool starts a thread whenever none is idle, so concurrent requests do not wait on
     * each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Posts body as it is. contentType (an API version or a content type, as the caller has it) is
     * sent as the Content-Type header, then the given headers. Every caller passes null for charset
     * and true for async: requests always go off the calling thread.
     */
    public static void post(final String url, final String contentType, String charset, boolean async,
                            final Map<String, String> headers, final byte[] body, final XCallback callback) {
        // charset and async are not read; the body bytes go out unchanged on a pool thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(url, "POST", contentType, headers, body, callback);
            }
        });
    }

    public static void post(final String url, final String body, final XCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sent as UTF-8 bytes with no Content-Type header.
                send(url, "POST", null, null, body.getBytes(StandardCharsets.UTF_8), callback);
            }
        });
    }

    public static void post(final String url, final Map<String, String> headers, final String body, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(url, "POST", null, headers, body.getBytes(StandardCharsets.UTF_8), callback);
            }
        });
    }

    public static void get(final String url, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(url, "GET", null, null, null, callback);
            }
        });
    }

    /**
     * Any exception, not just I/O, becomes errorCode -1 with its message. A non-2xx status becomes
     * the errorCode itself, so a 404 gives 404 and "HTTP 404", and the Response still holds the
     * error body.
     */
    private static void send(String url, String method, String contentType, Map<String, String> headers,
                             byte[] body, XCallback callback) {
        Response response = new Response();
        try {
            exchange(url, method, contentType, headers, body, response);
        } catch (Exception e) {
            DLog.e("[HttpUtils] " + method + " " + url + " failed: " + e);
            response.errorCode = -1;
            response.errorMsg = String.valueOf(e.getMessage());
            if (callback != null) {
                callback.onFailure(response, response.errorCode, response.errorMsg);
            }
            return;
        }
        // Without a callback the request is still sent and its result dropped.
        if (callback == null) {
            return;
        }
        if (response.responseCode >= 200 && response.responseCode < 300) {
            callback.onResponse(response);
        } else {
            response.errorCode = response.responseCode;
            response.errorMsg = "HTTP " + response.responseCode;
            callback.onFailure(response, response.errorCode, response.errorMsg);
        }
    }

    /**
     * Every failure reaches onFailure as an IOException: I/O errors as they are, other exceptions
     * wrapped, and a non-2xx status as a new one, such as "HTTP 500" for 500. onFailure gets only
     * a Request with the URL, so the error body is not passed on.
     */
    private static void send(String url, String method, String contentType, Map<String, String> headers,
                             byte[] body, Callback callback) {
        Response response = new Response();
        IOException failure = null;
        try {
            exchange(url, method, contentType, headers, body, response);
            if (response.responseCode < 200 || response.responseCode >= 300) {
                response.errorCode = response.responseCode;
                response.errorMsg = "HTTP " + response.responseCode;
                failure = new IOException(response.errorMsg);
            }
        } catch (IOException e) {
            failure = e;
        } catch (Exception e) {
            failure = new IOException(e);
        }
        // Logged before the callback check, so failures show in the log even with no callback.
        if (failure != null) {
            DLog.e("[HttpUtils] " + method + " " + url + " failed: " + failure);
        }
        if (callback == null) {
            return;
        }
        if (failure != null) {
            callback.onFailure(new Request(url), failure);
        } else {
            callback.onResponse(response);
        }
    }

    private static void exchange(String url, String method, String contentType, Map<String, String> headers,
                                 byte[] body, Response response) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) target(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Entries with a null key or value are skipped. They are set after
                    // contentType, so a Content-Type entry in the map replaces it.
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Sends a Content-Length of body.length and streams the body without buffering it.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Sends the request if it is not yet sent and blocks until the status line arrives,
            // within the timeouts.
            response.responseCode = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and above, so the error stream is read
            // instead; it may be null, which read turns into an empty array.
            InputStream in = response.responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.responseContent = read(in);
        } finally {
            connection.disconnect();
        }
    }

    /** The URL to call: the sdk.server origin, when set, with the URL's path and query. */
    public static URL target(String url) throws IOException {
        // Parsed first, so a malformed URL fails with MalformedURLException, an IOException, even
        // when sdk.server is set.
        URL given = new URL(url);
        String server = System.getProperty("sdk.server");
        if (server == null || server.trim().isEmpty()) {
            return given;
        }
        URL origin = new URL(server.trim());
        // getFile is the path with the query; the fragment and any user info of the given URL are
        // dropped. An origin without a port gives -1, which selects the scheme's default port.
        return new URL(origin.getProtocol(), origin.getHost(), origin.getPort(), given.getFile());
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
