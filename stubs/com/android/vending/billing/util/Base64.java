/*
 * Stand-in for the Base64 helper of the Play billing sample (com.android.vending.billing.util):
 * the one member the web views call, handed on to Android's Base64 without line breaks.
 */
package com.android.vending.billing.util;

public class Base64 {

    private Base64() {
    }

    /** The Base64 text of source as bytes, padded, on one line. */
    public static byte[] encode(byte[] source) {
        return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
    }
}
