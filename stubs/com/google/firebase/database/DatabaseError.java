/*
 * Stand-in for a Firebase realtime database error (com.google.firebase.database.DatabaseError).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
