/*
 * Computes the MD5 hex digest of a string through the platform's MessageDigest, with one stateless
 * static method.
 */
package com.solmelin.api;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Hash {

    /** The MD5 digest of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String get(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps the signed byte in 0..255 so each byte gives exactly two
                // digits: byte -1 becomes ff, byte 10 becomes 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrows unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
