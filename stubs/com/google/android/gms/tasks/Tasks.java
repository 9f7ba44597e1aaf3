/*
 * Stand-in for Google Play services' task factory (com.google.android.gms.tasks.Tasks), for the
 * stand-ins whose calls answer with a task.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<TResult>(null, exception);
    }
}
