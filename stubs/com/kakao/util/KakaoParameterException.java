/*
 * Stand-in for the Kakao SDK's com.kakao.util.KakaoParameterException: what the KakaoLink client
 * throws when it lacks its app key or a message part is missing or out of bounds.
 */
package com.kakao.util;

public class KakaoParameterException extends Exception {

    public KakaoParameterException(String message) {
        super(message);
    }
}
