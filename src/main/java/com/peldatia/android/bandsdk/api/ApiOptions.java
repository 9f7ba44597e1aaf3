/*
 * Retry settings of a request by its HTTP method: a GET is tried again once after a timeout,
 * anything else is sent once so that a slow answer never makes it happen twice.
 */
package com.peldatia.android.bandsdk.api;

import com.android.volley.Request;

public class ApiOptions {
    private static final int TIMEOUT_MS = 10000;

    private final int maxNumRetries;

    private ApiOptions(int maxNumRetries) {
        this.maxNumRetries = maxNumRetries;
    }

    public static ApiOptions optionsOf(int httpMethod) {
        return new ApiOptions(httpMethod == Request.Method.GET ? 1 : 0);
    }

    public int getTimeoutMs() {
        return TIMEOUT_MS;
    }

    public int getMaxNumRetries() {
        return maxNumRetries;
    }

    public float getBackoffMultiplier() {
        return 1f;
    }
}
