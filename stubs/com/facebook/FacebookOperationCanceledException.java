/*
 * Stand-in for the Facebook SDK 3.x cancel exception (com.facebook.FacebookOperationCanceledException):
 * the user closed the login screen or a dialog.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
