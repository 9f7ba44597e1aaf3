/*
 * Stand-in for Google Play services' auth failure the user can resolve
 * (com.google.android.gms.auth.UserRecoverableAuthException).
 */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
