/*
 * Stand-in for a Firebase realtime database location (com.google.firebase.database.DatabaseReference):
 * reads, writes and listeners at one path of the in-process database.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = FirebaseDatabase.normalize(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** The listener hears nothing more. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    /** Writes a value: null removes, a Map or a plain object's public fields become children. */
    public void setValue(Object value, CompletionListener listener) {
        database.write(path, value);
        complete(listener);
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return Tasks.forResult(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    void complete(final CompletionListener listener) {
        if (listener != null) {
            database.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }
}
