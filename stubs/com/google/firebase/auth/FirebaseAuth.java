/*
 * Stand-in for Firebase auth (com.google.firebase.auth.FirebaseAuth), a sign-in service that is
 * not rebuilt; one instance per running application, as the default Firebase app has. A custom
 * token signs in the uid it carries when it is a JWT (header.payload.signature) whose payload has a
 * "uid" and an "exp" still to come; any other token fails the sign-in. The state listeners hear of
 * each sign-in and sign-out, and of the current state when they are added, on the main thread.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<AuthStateListener>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid = uid(token);
        if (uid == null) {
            return Tasks.forException(new IllegalArgumentException("The custom token format is incorrect or it has expired."));
        }
        currentUser = new FirebaseUser(uid);
        // the sign-in's own task completes first, then the state listeners hear of it
        main.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }

    private void notifyListeners() {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : listeners) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    /** The uid of a well-formed custom token that has not expired, else null. */
    private static String uid(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String uid = claims.optString("uid");
            return uid.isEmpty() || claims.optLong("exp") * 1000 < System.currentTimeMillis() ? null : uid;
        } catch (Exception e) {
            return null;
        }
    }
}
