/*
 * Handles paths that start with /api/m2, whose body is the result data itself, with no envelope.
 */
package com.peldatia.band.annotations.api.parser.data;

import com.android.volley.NetworkResponse;
import com.peldatia.band.annotations.api.ApiResponse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V0ResponseDataParser extends ResponseDataParser {
    public boolean isParsable(String path) {
        return path.startsWith("/api/m2");
    }

    /**
     * Always reports RESULT_CODE_SUCCESS with no error data, and passes a null envelope so the
     * base class works from the raw body text through the overrides below.
     */
    public <T> ApiResponse<T> parse(NetworkResponse networkResponse, Class<T> returnClass, Class entityClass) throws IOException, JSONException, ReflectiveOperationException {
        return new ApiResponse(
                RESULT_CODE_SUCCESS,
                this.parseResultData(null, getResponseData(networkResponse), returnClass, entityClass),
                null);
    }

    @Override
    protected JSONObject getResultDataJsonObject(JSONObject responseDataJson, String jsonData) throws JSONException {
        // Ignores the envelope and parses the whole body, as an object here or as an array below.
        return new JSONObject(jsonData);
    }

    @Override
    protected JSONArray getResultDataJsonArray(JSONObject responseDataJson, String jsonData) throws JSONException {
        return new JSONArray(jsonData);
    }
}
