/*
 * Stand-in for the Facebook SDK 3.x service exception (com.facebook.FacebookServiceException): the
 * service answered with an error.
 */
package com.facebook;

public class FacebookServiceException extends FacebookException {

    private final FacebookRequestError error;

    public FacebookServiceException(FacebookRequestError error, String message) {
        super(message);
        this.error = error;
    }

    public final FacebookRequestError getRequestError() {
        return error;
    }

    @Override
    public final String toString() {
        return "{FacebookServiceException: httpResponseCode: 200, facebookErrorCode: " + error.getErrorCode()
                + ", message: " + error.getErrorMessage() + "}";
    }
}
