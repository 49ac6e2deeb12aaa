/*
 * Sends JSON POSTs and turns the raw replies into text for the remote config module. post fills a
 * new Response with either a status code and body or an error message, and passes it to one of the
 * CallBack methods when a callback is given. decodeData turns a Base64 reply body into JSON text.
 * read drains a stream as UTF-8.
 */
package com.zenratra.sdk.cconfig.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.zenratra.utils.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The remote config module's HTTP. Like HttpUtils it honours the sdk.server setting (see
 * HttpUtils.target).
 */
public class HttpUtil {
    /**
     * 30000 ms, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;

    public interface CallBack {
        /**
         * The server answered, with any HTTP code.
         */
        void onSuccess(Response response);

        /**
         * No answer: the connection or the transfer failed.
         */
        void onError(Response response);
    }

    public static class Response {
        /**
         * Stays -1 when the request failed before a status code was read.
         */
        public int responseCode = -1;
        public String responseContent;
        public String errorMessage;
    }

    /**
     * Posts data as a JSON body and reports the answer to callBack, on a new thread, or on the
     * calling thread when sync is true.
     */
    public static void post(final String url, final Map<String, String> headers, final String data, boolean sync, final CallBack callBack) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Response response = new Response();
                HttpURLConnection connection = null;
                try {
                    // The URL passes through HttpUtils.target before the connection is opened.
                    connection = (HttpURLConnection) HttpUtils.target(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // A null data sends an empty body rather than failing.
                    byte[] body = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    response.responseCode = connection.getResponseCode();
                    // Codes of 400 and above carry their body on the error stream, and that body
                    // still goes to onSuccess as responseContent. A null error stream reads as an
                    // empty string.
                    InputStream in = response.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    response.responseContent = read(in);
                } catch (Exception e) {
                    response.errorMessage = e.toString();
                    YLog.d("HttpUtil post " + url + " failed: " + e);
                    if (callBack != null) {
                        callBack.onError(response);
                    }
                    // The finally block still disconnects before this return, so onSuccess is not
                    // reached after onError.
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Runs outside the try, so an exception thrown by onSuccess is not turned into an
                // onError call.
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }
        };
        // With sync, the caller's thread blocks for the whole request and receives the callback
        // itself; otherwise every call starts its own new thread.
        if (sync) {
            task.run();
        } else {
            new Thread(task, "cconfig-http").start();
        }
    }

    /**
     * The config reply's body is Base64 of the UTF-8 JSON text; answers null when it is not.
     */
    public static String decodeData(String data) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which is answered as null.
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            YLog.d("HttpUtil decodeData failed: " + e.getMessage());
            return null;
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream. The bytes are joined before UTF-8 decoding, so a multi-byte
        // character split across two buffers stays whole.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
