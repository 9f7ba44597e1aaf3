/*
 * The callbacks of a login: those of an API call, and onCancel when the user leaves the login
 * screen.
 */
package com.peldatia.android.bandsdk.api;

public abstract class LoginCallbacks<T> extends ApiCallbacks<T> {

    public abstract void onCancel();
}
