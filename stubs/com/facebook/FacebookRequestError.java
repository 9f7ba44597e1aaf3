/*
 * Stand-in for the Facebook SDK 3.x request error (com.facebook.FacebookRequestError).
 */
package com.facebook;

/**
 * The toString status is always 400 in this stub, unlike the SDK, which shows the response's own
 * status.
 */
public final class FacebookRequestError {

    private final int code;
    private final String message;

    public FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{HttpStatus: 400, errorCode: " + code + ", errorMessage: " + message + "}";
    }
}
