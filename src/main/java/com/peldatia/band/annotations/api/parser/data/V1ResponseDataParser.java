/*
 * Handles /v1 and /batch_v1 paths, whose body is a JSON envelope holding result_code and
 * result_data.
 */
package com.peldatia.band.annotations.api.parser.data;

import com.android.volley.NetworkResponse;
import com.peldatia.band.annotations.api.ApiResponse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V1ResponseDataParser extends ResponseDataParser {

    public boolean isParsable(String path) {
        return path.startsWith("/v1") || path.startsWith("/batch_v1");
    }

    public <T> ApiResponse<T> parse(NetworkResponse networkResponse, Class<T> returnClass, Class entityClass) throws IOException, JSONException, ReflectiveOperationException {
        String responseData = getResponseData(networkResponse);
        JSONObject responseDataJson = new JSONObject(responseData);

        // getInt throws JSONException when result_code is missing, so such a body fails parsing
        // rather than being returned as an error response.
        int resultCode = responseDataJson.getInt("result_code");
        if(resultCode == RESULT_CODE_SUCCESS){
            // On code 1, result_data becomes the typed data; on any other code, result_data is
            // returned unparsed as errorData with null data, so callers must check the code before
            // reading either.
            return new ApiResponse(resultCode,
                    parseResultData(responseDataJson, responseData, returnClass, entityClass), null);
        } else {
            return new ApiResponse(resultCode, null, getResultDataJsonObject(responseDataJson, responseData));
        }
    }

    @Override
    protected JSONObject getResultDataJsonObject(JSONObject responseDataJson, String jsonData) throws JSONException {
        // getJSONObject here and getJSONArray below throw JSONException if result_data is absent
        // or of the other JSON type.
        return responseDataJson.getJSONObject("result_data");
    }

    @Override
    protected JSONArray getResultDataJsonArray(JSONObject responseDataJson, String jsonData) throws JSONException {
        return responseDataJson.getJSONArray("result_data");
    }
}
