/*
 * Callbacks of a step taken on behalf of another call (a token check or refresh before it): the
 * subclass handles the step's answer in onResponse, and the step's failures go on to the other
 * call's callbacks. onPreExecute and onPostExecute are not passed on: the other call has its
 * own.
 */
package com.peldatia.android.bandsdk.api;

import com.android.volley.VolleyError;
import com.peldatia.android.bandsdk.constant.ApiSpecificError;

public abstract class DelegatableApiCallback<T> extends ApiCallbacks<T> {
    private final ApiCallbacks<?> delegate;

    public DelegatableApiCallback(ApiCallbacks<?> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAuthFailure(VolleyError error) {
        delegate.onAuthFailure(error);
    }

    @Override
    public void onError(VolleyError error) {
        delegate.onError(error);
    }

    @Override
    public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
        delegate.onApiSpecificResponse(apiSpecificError, message);
    }
}
