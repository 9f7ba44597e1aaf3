package com.solmelin.api;

/**
 * What a GoogleManager listener receives: a code (GoogleManager.LISTENER_RESULT_*, or 999 when Play
 * services are not available) and the text to show.
 */
public class GoogleLoginResultMessage {

    private final int code;
    private final String message;

    public GoogleLoginResultMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
