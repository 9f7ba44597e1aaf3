/*
 * Signs a URL with a keyed MAC whose algorithm name is given at construction, using UTF-8 bytes of
 * the key and URL, and returns the result as Base64 text.
 */
package com.peldatia.band.annotations.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calculates a signature of a url with HMAC.
 */
public class UrlEncrypter {
    /**
     * algorithm(HMAC) to calculate.
     */
    private String algorithm;

    public UrlEncrypter(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Signs the input url with HMAC and the input secret key.
     * @param secretKey - secret key for the signature.
     * @param url - baseurl for http connection.
     * @return Base64 encoded signature, or an empty string on failure.
     */
    public String encryptSignature(String secretKey, String url) {

        String baseString = "";
        // Only one trailing ampersand is removed: "a=1&b=2&" is signed as "a=1&b=2", and "x&&" as
        // "x&".
        baseString = url.replaceAll("&$", "");

        String signature = "";
        // Any exception, such as an unknown algorithm name, is swallowed and leaves the signature
        // empty.
        try {
            byte[] keyBytes = secretKey.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(baseString.getBytes("UTF-8"));
            // Android's Base64.DEFAULT inserts line breaks, including one at the end of the
            // output, so the returned signature ends with a newline.
            signature = new String(Base64.encode(rawHmac, Base64.DEFAULT));

        } catch (Exception e) {
        }
        return signature;
    }
}
