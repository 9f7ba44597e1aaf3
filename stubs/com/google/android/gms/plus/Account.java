/*
 * Stand-in for the Google+ account API (com.google.android.gms.plus.Account): the signed-in account's
 * name (for a client built with Plus.API, as the service requires), and clearing it (sign-out).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

    Account() {
    }

    /** The signed-in account's name, or null while the client is not signed in; the client needs Plus.API. */
    public String getAccountName(GoogleApiClient client) {
        if (!client.hasApi(Plus.API)) {
            throw new IllegalStateException("GoogleApiClient is not configured to use the API required for this call.");
        }
        return client.isConnected() ? client.standInAccount() : null;
    }

    public void clearDefaultAccount(GoogleApiClient client) {
        client.standInSignOut();
    }
}
