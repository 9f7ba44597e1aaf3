package com.solmelin.api;

/**
 * What a BandSDKManager listener's onError receives: a code (an ApiSpecificError's, or
 * BandSDKManager.LISTENER_RESULT_ERROR_USER_CANCEL) and the text to show.
 */
public class BandResultMessage {

    private final int code;
    private final String message;

    public BandResultMessage(int code, String message) {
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
