/*
 * Stand-in for a Firebase realtime database snapshot (com.google.firebase.database.DataSnapshot):
 * the value at a path when a listener heard of it (a Map of children, or a String, Long, Double or
 * Boolean leaf, or null).
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value as the type asked for; a value of another type throws ClassCastException. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
