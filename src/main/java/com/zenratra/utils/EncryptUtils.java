/*
 * Hashes UTF-8 text with MD5 or SHA-1 and writes the digest as lower-case hex.
 */
package com.zenratra.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /** MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    public static String encryptMD5(String data) {
        return digest("MD5", data);
    }

    /** SHA-1 of the UTF-8 text, as 40 lower-case hex digits. */
    public static String encryptToSHA(String data) {
        return digest("SHA-1", data);
    }

    private static String digest(String algorithm, String data) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking after the shift undoes sign extension: byte 0xA7 is -89, -89 >> 4 is -6,
                // and -6 & 0xf is 10, so the digits are "a7".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so the public methods need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
