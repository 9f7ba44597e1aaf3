/*
 * Stand-in for Firebase auth's sign-in result (com.google.firebase.auth.AuthResult); callers only
 * name the type.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
