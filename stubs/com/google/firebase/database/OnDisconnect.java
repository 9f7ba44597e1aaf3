/*
 * Stand-in for a Firebase realtime database on-disconnect operation (com.google.firebase.database.OnDisconnect):
 * the database removes the value when this client's connection drops.
 */
package com.google.firebase.database;

public class OnDisconnect {

    private final DatabaseReference reference;

    OnDisconnect(DatabaseReference reference) {
        this.reference = reference;
    }

    public void removeValue(DatabaseReference.CompletionListener listener) {
        reference.database.removeOnDisconnect(reference.path);
        reference.complete(listener);
    }
}
