/*
 * Turns a Volley response body into typed result data. A subclass decides by path prefix whether
 * it applies, reads the response envelope in parse, and says where the result JSON lives. The
 * shared code here decodes the body, then builds Void, String, Boolean, Number, entity, Pageable
 * or List results, creating entities through constructors that take a JSONObject.
 */
package com.peldatia.band.annotations.api.parser.data;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.peldatia.band.annotations.api.ApiResponse;
import com.peldatia.band.annotations.api.Page;
import com.peldatia.band.annotations.api.Pageable;
import com.peldatia.band.annotations.api.parser.network.NetworkParserFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class ResponseDataParser {
    /**
     * V1 responses carry this code on success, and V0 responses are always given it.
     */
    public final static int RESULT_CODE_SUCCESS = 1;

    public abstract boolean isParsable(String path);

    public abstract <T> ApiResponse<T> parse(NetworkResponse networkResponse, Class<T> returnClass, Class entityClass) throws IOException, JSONException, ReflectiveOperationException;

    /**
     * The order of the checks matters: returnClass equal to entityClass is tested before Pageable
     * and List, so a single entity is built directly. Any other type throws IllegalStateException.
     * responseDataJson is the parsed envelope for V1 and null for V0.
     */
    protected <T> T parseResultData(JSONObject responseDataJson, String jsonData, Class<T> returnClass, Class entityClass) throws JSONException, ReflectiveOperationException {
        T resultData;
        if (returnClass.equals(Void.class)) {
            resultData = null;
        } else if (returnClass.equals(String.class) || returnClass.equals(Boolean.class)) {
            // Takes the value under the first key of the result data object, as for a Number.
            JSONObject resultDataJson = getResultDataJsonObject(responseDataJson, jsonData);
            resultData = (T) resultDataJson.get(resultDataJson.names().getString(0));
        } else if (Number.class.isAssignableFrom(returnClass)) {
            resultData = createNumberObject(getResultDataJsonObject(responseDataJson, jsonData), returnClass);
        } else if (returnClass.equals(entityClass)) {
            resultData = createObject(getResultDataJsonObject(responseDataJson, jsonData), returnClass);
        } else if (returnClass.equals(Pageable.class)) {
            resultData = (T) createPageable(getResultDataJsonObject(responseDataJson, jsonData), entityClass);
        } else if (List.class.isAssignableFrom(returnClass)) {
            resultData = (T) createList(getResultDataJsonArray(responseDataJson, jsonData), entityClass);
        } else {
            throw new IllegalStateException(String.format("return class %s is not supported!", returnClass.getSimpleName()));
        }
        return resultData;
    }

    /**
     * Reads the value under the first key of the result object as text and passes it to the
     * returnClass constructor that takes a String.
     */
    protected <T> T createNumberObject(JSONObject resultDataJson, Class<T> returnClass) throws ReflectiveOperationException, JSONException {
        String fieldName = resultDataJson.names().getString(0);
        Constructor<T> constructor = returnClass.getDeclaredConstructor(String.class);
        return constructor.newInstance(resultDataJson.getString(fieldName));
    }

    protected abstract JSONArray getResultDataJsonArray(JSONObject responseDataJson, String jsonData) throws JSONException;
    protected abstract JSONObject getResultDataJsonObject(JSONObject responseDataJson, String jsonData) throws JSONException;

    /**
     * The target type must declare a constructor that takes a JSONObject; any failure surfaces as
     * ReflectiveOperationException.
     */
    protected <T> T createObject(JSONObject jsonObject, Class<T> returnClass) throws ReflectiveOperationException {
        Constructor<T> constructor = returnClass.getDeclaredConstructor(JSONObject.class);
        return constructor.newInstance(jsonObject);
    }

    /**
     * Builds one element per array slot: Strings through optString, Number types through their
     * String constructor, and every other type through createObject with that slot's JSON object.
     */
    protected List createList(JSONArray jsonArray, Class entityClass) throws JSONException, ReflectiveOperationException {
        List list = new ArrayList();
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            if (entityClass.equals(String.class)) {
                list.add(jsonArray.optString(i));
            } else if (Number.class.isAssignableFrom(entityClass)) {
                Constructor constructor = entityClass.getConstructor(String.class);
                list.add(constructor.newInstance(jsonArray.optString(i)));
            } else {
                list.add(createObject(jsonArray.optJSONObject(i), entityClass));
            }
        }
        return list;
    }

    public Pageable createPageable(JSONObject resultDataJsonObject, Class entityClass) throws JSONException, ReflectiveOperationException {
        // A missing items array gives an empty list rather than null.
        JSONArray itemJsonArray = resultDataJsonObject.optJSONArray("items");
        List items = new ArrayList();

        if (itemJsonArray != null) {
            items = createList(itemJsonArray, entityClass);
        }

        JSONObject pagingObject = resultDataJsonObject.optJSONObject("paging");
        JSONObject previousJsonObject = pagingObject == null ? null : pagingObject.optJSONObject("previous_params");
        // previous_params and next_params become Page objects, or null when absent; those nulls
        // are what hasPreviousPage and hasNextPage test.
        Page previousPage = previousJsonObject == null ? null : new Page(previousJsonObject);
        JSONObject nextJsonObject = pagingObject == null ? null : pagingObject.optJSONObject("next_params");
        Page nextPage = nextJsonObject == null ? null : new Page(nextJsonObject);
        // optInt gives 0 when total is missing or not numeric.
        int totalCount = resultDataJsonObject.optInt("total");

        return new Pageable(items, previousPage, nextPage, totalCount, resultDataJsonObject);
    }

    protected String getResponseData(NetworkResponse networkResponse) throws IOException {
        String responseData;
        // Only a Content-Encoding of gzip, in any letter case, goes to the gzip network parser;
        // any other body is decoded as text with the charset that HttpHeaderParser reads from the
        // headers.
        if ("gzip".equalsIgnoreCase(networkResponse.headers.get("Content-Encoding"))) {
            responseData = NetworkParserFactory.getNetworkParser("gzip").parse(networkResponse);
        } else {
            responseData = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
        }
        return responseData;
    }

}
