/*
 * The callbacks of one band API call. Volley hands a failed request to onErrorResponse, which
 * sorts it: an answer whose result code is not success (ApiError) goes to onApiSpecificResponse,
 * an HTTP 401/403 (AuthFailureError) to onAuthFailure, anything else (network, parse) to onError.
 * Unless overridden, onAuthFailure and onError end in onApiSpecificResponse with
 * ApiSpecificError.UNKNOWN and the error's text, so a caller that listens there hears of every
 * failure.
 */
package com.peldatia.android.bandsdk.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldatia.android.bandsdk.constant.ApiSpecificError;

public abstract class ApiCallbacks<T> implements Response.ErrorListener {

    public abstract void onResponse(T response);

    public void onPreExecute() {
    }

    public void onPostExecute(boolean isSuccess) {
    }

    public void onAuthFailure(VolleyError error) {
        onError(error);
    }

    public void onError(VolleyError error) {
        onApiSpecificResponse(ApiSpecificError.UNKNOWN, describe(error));
    }

    public void onApiSpecificResponse(ApiSpecificError apiSpecificError, String message) {
    }

    /**
     * Does not call onPostExecute: ApiRequest.deliverError does that after this.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof ApiError) {
            onApiSpecificResponse(ApiSpecificError.of(((ApiError) error).getResultCode()), error.getMessage());
        } else if (error instanceof AuthFailureError) {
            onAuthFailure(error);
        } else {
            onError(error);
        }
    }

    /**
     * The error's message, else the HTTP status and body the server answered, else its class.
     */
    private static String describe(VolleyError error) {
        if (error.getMessage() != null) {
            return error.getMessage();
        }
        if (error.networkResponse != null) {
            return "HTTP " + error.networkResponse.statusCode + ": " + new String(error.networkResponse.data);
        }
        return error.toString();
    }
}
