/*
 * Carries one parsed reply: the server result code, the data built as type T, and a JSON error
 * body. The V1 parser fills either the data or the error, never both, while the V0 parser always
 * reports success with no error.
 */
package com.peldatia.band.annotations.api;

import org.json.JSONObject;

/**
 * Return value of the service. Class implementation for common processing of service result.
 * <p/>
 * T : The type of result data returned from the service
 */
public class ApiResponse<T> {
    protected int resultCode;
    protected T resultData;
    protected JSONObject errorData;

    public ApiResponse(int resultCode, T resultData, JSONObject errorData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
        this.errorData = errorData;
    }

    /**
     * Returns service result code
     *
     * @return service result code
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Returns result data as type of T
     *
     * @return result data as type of T
     */
    public T getResultData() {
        return resultData;
    }

    /**
     * Returns error data
     *
     * @return error data
     */
    public JSONObject getErrorData() {
        return errorData;
    }
}
