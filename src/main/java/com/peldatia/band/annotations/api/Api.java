/*
 * Describes one HTTP call: its method, scheme, host, path, form params and upload files, plus the
 * types its response should become. Null-valued params are filtered out when the object is built.
 * getUrl joins the scheme with a host the caller supplies and the stored path. parseResponse hands
 * the raw Volley response to the parser chosen by path prefix, passing returnClass and entityClass
 * so that parser knows what to build.
 */
package com.peldatia.band.annotations.api;

import com.android.volley.NetworkResponse;
import com.peldatia.band.annotations.api.parser.data.ResponseDataParserFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api<T> {
    private int method;
    private Scheme scheme;
    private String host;
    private String path;
    private Class<T> returnClass;
    private Map<String, String> params;
    private Map<String, File> files;
    private boolean isMockable;
    //entityClass는 returnClass가 Pageable이거나 List 일때 사용된다.
    private Class entityClass;

    public Api(int method, Scheme scheme, String host, String path, Map<String, String> params, Map<String, File> files, boolean isMockable,Class<T> returnClass, Class entityClass) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        // A non-empty map is replaced by a new filtered HashMap, so later changes to the caller's
        // map do not reach this object; a null or empty map is kept as given.
        this.params = removeNullValueFrom(params);
        this.files = removeNullValueFrom(files);
        this.isMockable = isMockable;
        this.returnClass = returnClass;
        this.entityClass = entityClass;
    }

    /**
     * Builds a new map that keeps only String values other than the literal text "null", plus File
     * values; values of any other type are dropped. Example: {a:"1", b:"null"} becomes {a:"1"}.
     */
    private <T> Map<String, T> removeNullValueFrom(Map<String, T> params) {
        if (params == null || params.isEmpty()) return params;

        HashMap<String, T> nullRemovedParamMap = new HashMap();
        for (String key : new HashSet<String>(params.keySet())) {
            Object value = params.get(key);
            if (value instanceof String) {
                if (!"null".equals(value) && value != null) {
                    nullRemovedParamMap.put(key, (T) value);
                }
            } else if (value instanceof File) {
                if (value != null) {
                    nullRemovedParamMap.put(key, (T) value);
                }
            }
        }
        return nullRemovedParamMap;
    }

    public int getMethod() {
        return method;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getUrl(boolean isWifiNetwork, String hostAdress) {
        String schemeString = scheme.getSchemeString(isWifiNetwork);
        return new StringBuilder(schemeString)
                .append("://")
                .append(hostAdress)
                .append(path).toString();
    }

    public boolean isMockable() {
        return isMockable;
    }

    public ApiResponse<T> parseResponse(NetworkResponse response) throws Exception {
        // The parser is chosen by path prefix alone; a prefix no parser accepts makes the factory
        // throw IllegalStateException.
        return ResponseDataParserFactory.getResponseDataParser(path).parse(response, returnClass, entityClass);
    }

    /**
     * Builds one entity through the entityClass constructor that takes a JSONObject; any
     * reflection failure propagates to the caller.
     */
    public T createResultData(JSONObject jsonObject) throws Exception {
        Constructor constructor = entityClass.getDeclaredConstructor(JSONObject.class);
        return (T) constructor.newInstance(jsonObject);
    }

    /**
     * Returns a raw ArrayList of entities cast to T, so it is usable only when T is a List type;
     * every array element must be a JSON object.
     */
    public T createResultData(JSONArray jsonArray) throws Exception {
        List list = new ArrayList();
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            list.add(createResultData(jsonArray.getJSONObject(i)));
        }
        return (T) list;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    /**
     * Wraps the path in double quotes, so /v1/x becomes "/v1/x"; getUrl uses the unquoted path.
     */
    public String getPath() {
        return "\"" + path + "\"";
    }

    /**
     * Convert api object to string.
     * @return Api object's string
     */
    @Override
    public String toString() {
        // params is printed through the map's own toString; files and entityClass are left out.
        return getClass().getName()
                + "@"
                + String.format("[method=%d, scheme=%s, host=%s, path=%s, returnClass=%s, params=%s]",
                method, scheme.name(), host, path, returnClass.getSimpleName(), params);
    }
}
