/*
 * Reads the auth host's answers (paths under /auth/): the body is the result itself, such as a
 * token, or {"error_code": ..., "message": ...} when the call failed.
 */
package com.peldatia.android.bandsdk.api.response;

import com.android.volley.NetworkResponse;
import com.peldatia.band.annotations.api.ApiResponse;
import com.peldatia.band.annotations.api.parser.data.ResponseDataParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an auth-host response into an ApiResponse. An error body keeps its own error_code as the
 * result code and becomes the error data, so ApiError can read its "message". Any other body is
 * handed whole to the base class's parseResultData as a success.
 */
public class AuthApiResponseDataParser extends ResponseDataParser {

    @Override
    public boolean isParsable(String path) {
        return path.startsWith("/auth/");
    }

    @Override
    public <T> ApiResponse<T> parse(NetworkResponse networkResponse, Class<T> returnClass, Class entityClass) throws IOException, JSONException, ReflectiveOperationException {
        String responseData = getResponseData(networkResponse);
        JSONObject responseDataJson = new JSONObject(responseData);
        // Checked before any result is read, since a failed call's body has none of the result's
        // fields; e.g. {"error_code": 401, "message": "..."} gives result code 401 and no result.
        if (responseDataJson.has("error_code")) {
            return new ApiResponse<T>(responseDataJson.getInt("error_code"), null, responseDataJson);
        }
        return new ApiResponse<T>(RESULT_CODE_SUCCESS, parseResultData(responseDataJson, responseData, returnClass, entityClass), null);
    }

    @Override
    protected JSONObject getResultDataJsonObject(JSONObject responseDataJson, String jsonData) {
        // There is no envelope to unwrap: the body object is the result object itself.
        return responseDataJson;
    }

    @Override
    protected JSONArray getResultDataJsonArray(JSONObject responseDataJson, String jsonData) throws JSONException {
        // An array result is read straight from the body text.
        return new JSONArray(jsonData);
    }
}
