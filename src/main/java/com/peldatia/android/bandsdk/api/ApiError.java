/*
 * A band API answer that came back with a result code other than success. Its message is the
 * "message" text of the answer's error data.
 */
package com.peldatia.android.bandsdk.api;

import com.android.volley.VolleyError;
import com.peldatia.band.annotations.api.ApiResponse;

public class ApiError extends VolleyError {
    private final int resultCode;

    public ApiError(ApiResponse<?> parsedResponse, String url) {
        super(messageOf(parsedResponse));
        this.resultCode = parsedResponse.getResultCode();
    }

    public int getResultCode() {
        return resultCode;
    }

    private static String messageOf(ApiResponse<?> parsedResponse) {
        String fallback = "result code " + parsedResponse.getResultCode();
        return parsedResponse.getErrorData() == null ? fallback : parsedResponse.getErrorData().optString("message", fallback);
    }
}
