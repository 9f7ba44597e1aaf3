/*
 * Stand-in for the Facebook SDK 3.x session (com.facebook.Session), a sign-in service that is not
 * rebuilt. Opening a session signs in a stand-in Facebook account derived from the app's package and
 * the device's first account, issues an access token and keeps it in the app's preferences, so a
 * later session starts as CREATED_TOKEN_LOADED and opens without the login screen. The outcome
 * reaches the callbacks later on the main thread, as it would from the real login screen; a test
 * makes the next sign-in cancel or fail through nextLogin.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Session {

    /** What the next sign-in (or dialog) does when it asks the user. */
    public enum Outcome { PROCEED, CANCEL, FAIL }

    /** The next sign-in that shows the login screen: PROCEED unless a test says otherwise; used once. */
    public static volatile Outcome nextLogin = Outcome.PROCEED;

    private static final String CACHE = "com.facebook.standin.TokenCache";
    private static final AtomicLong issued = new AtomicLong();
    private static Session active;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        final Activity activity;
        List<String> permissions = Collections.emptyList();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions == null ? Collections.<String>emptyList() : permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private volatile SessionState state;
    private String token;
    private String account;
    private List<String> permissions = new ArrayList<String>();

    public Session(Context context) {
        this.context = context;
        SharedPreferences cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        token = cache.getString("token", null);
        if (token != null) {
            account = cache.getString("account", "");
            permissions = new ArrayList<String>(Arrays.asList(TextUtils.split(cache.getString("permissions", ""), ",")));
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /** A new active session, opened when a token is cached or the login screen may show. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (session.state == SessionState.CREATED_TOKEN_LOADED || allowLoginUI) {
            session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        }
        return session;
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** The stand-in starts no login activity, so no result is its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final String getAccessToken() {
        return token;
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public void openForRead(final OpenRequest request) {
        if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + state);
        }
        final boolean cached = state == SessionState.CREATED_TOKEN_LOADED;
        state = SessionState.OPENING;
        if (request.callback != null) {
            addCallback(request.callback);
        }
        post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                Outcome outcome = cached ? Outcome.PROCEED : nextLogin;
                nextLogin = Outcome.PROCEED;
                if (outcome == Outcome.CANCEL) {
                    error = new FacebookOperationCanceledException("User canceled log in.");
                } else if (outcome == Outcome.FAIL) {
                    error = new FacebookException("Log in attempt failed: the stand-in refused the sign-in");
                } else if (!cached) {
                    signIn(request.permissions);
                }
                state = error == null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
                notifyCallbacks(error);
            }
        });
    }

    public final void closeAndClearTokenInformation() {
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().clear().apply();
        token = null;
        permissions = new ArrayList<String>();
        if (!isClosed()) {
            state = SessionState.CLOSED;
            post(new Runnable() {
                @Override
                public void run() {
                    notifyCallbacks(null);
                }
            });
        }
    }

    private void signIn(List<String> requested) {
        account = deviceAccount(context);
        permissions = new ArrayList<String>(requested.isEmpty() ? Collections.singletonList("public_profile") : requested);
        token = "EAA" + digest(context.getPackageName() + "|" + account + "|" + issued.incrementAndGet()).substring(0, 40);
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().putString("token", token)
                .putString("account", account).putString("permissions", TextUtils.join(",", permissions)).apply();
    }

    private void notifyCallbacks(Exception error) {
        List<StatusCallback> copy;
        synchronized (callbacks) {
            copy = new ArrayList<StatusCallback>(callbacks);
        }
        for (StatusCallback callback : copy) {
            callback.call(this, state, error);
        }
    }

    /** The signed-in user as the Graph API's "me" gives it (email only with that permission). */
    JSONObject me() throws JSONException {
        String id = userId();
        JSONObject me = new JSONObject().put("id", id).put("name", account.replaceFirst("@.*", ""))
                .put("link", "https://www.facebook.com/app_scoped_user_id/" + id + "/");
        if (permissions.contains("email") && account.contains("@")) {
            me.put("email", account);
        }
        return me;
    }

    String userId() {
        return digits("facebook|" + context.getPackageName() + "|" + account, 15);
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The device's first account, or one named after the app's package when the device has none. */
    static String deviceAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccounts();
        return accounts.length > 0 ? accounts[0].name : "owner@" + context.getPackageName();
    }

    /** A number of the given length that the seed always gives. */
    static String digits(String seed, int length) {
        return new BigInteger(1, digestBytes(seed)).add(BigInteger.TEN.pow(length)).toString().substring(0, length);
    }

    static String digest(String seed) {
        return String.format("%064x", new BigInteger(1, digestBytes(seed)));
    }

    private static byte[] digestBytes(String seed) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
