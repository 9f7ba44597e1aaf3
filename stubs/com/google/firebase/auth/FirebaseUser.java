/*
 * Stand-in for a Firebase auth user (com.google.firebase.auth.FirebaseUser): the uid a custom token
 * signed in.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
