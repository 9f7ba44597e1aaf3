/*
 * Stand-in for the Google+ account API (com.google.android.gms.plus.Account): the signed-in account's
 * name, and clearing it (sign-out).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

    Account() {
    }

    /** The signed-in account's name, or null while the client is not signed in. */
    public String getAccountName(GoogleApiClient client) {
        return client.isConnected() ? client.standInAccount() : null;
    }

    public void clearDefaultAccount(GoogleApiClient client) {
        client.standInSignOut();
    }
}
