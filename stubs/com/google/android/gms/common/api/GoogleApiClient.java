/*
 * Stand-in for the Google Play services API client (com.google.android.gms.common.api.GoogleApiClient),
 * a sign-in service that is not rebuilt. connect() signs in the device's Google account (or, without
 * one, an account named after the app's package) and reports onConnected later on the main thread.
 * A test sets nextSignInRequired to make the next connect fail with SIGN_IN_REQUIRED; its resolution
 * is the system's account chooser, which the test then answers as the user (OK or cancel). A test
 * sets nextNetworkError to make the next connect fail with NETWORK_ERROR, which has no resolution.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    /** The next connect finds no account chosen for the app; used once. */
    public static volatile boolean nextSignInRequired;

    /** The next connect cannot reach the service; used once. */
    public static volatile boolean nextNetworkError;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** The stand-in grants every scope the app asks for. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** The stand-in shows no popups, so the view is not kept. */
        public Builder setViewForPopups(View view) {
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile int state = DISCONNECTED;
    private volatile String account;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<Api>(builder.apis);
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) {
                    return;
                }
                if (nextNetworkError) {
                    nextNetworkError = false;
                    state = DISCONNECTED;
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
                    }
                    return;
                }
                if (nextSignInRequired) {
                    nextSignInRequired = false;
                    @SuppressWarnings("deprecation")
                    Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser);
                    state = DISCONNECTED;
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                    return;
                }
                account = standInDeviceAccount(context);
                state = CONNECTED;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void reconnect() {
        state = DISCONNECTED;
        account = null;
        connect();
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    /** Whether the client was built with the API. */
    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    /** Stand-in: the signed-in account, or null while not connected or signed out. */
    public String standInAccount() {
        return account;
    }

    /** Stand-in: forgets the signed-in account (sign-out); the client stays connected until reconnect. */
    public void standInSignOut() {
        account = null;
    }

    /** Stand-in: a number of the given length that the app, the signed-in account and the salt always give. */
    public String standInNumber(String salt, int length) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + "|" + context.getPackageName() + "|" + account).getBytes("UTF-8"));
            return new BigInteger(1, digest).add(BigInteger.TEN.pow(length)).toString().substring(0, length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in: the device's first Google account, or one named after the app's package when it has none. */
    public static String standInDeviceAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : "owner@" + context.getPackageName();
    }
}
