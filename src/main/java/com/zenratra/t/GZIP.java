/*
 * Converts text to and from gzip bytes in memory, always as UTF-8.
 */
package com.zenratra.t;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIP {

    /** The UTF-8 text, gzip-compressed. */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing finishes the gzip stream and writes its trailer, so toByteArray must come
            // after it or the output is cut short.
            out.close();
        }
        return bytes.toByteArray();
    }

    /** The UTF-8 text of gzip-compressed bytes. */
    public static String unCompress(byte[] data) throws IOException {
        // Input that is not gzip fails here with an IOException before any data is read.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the data, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
