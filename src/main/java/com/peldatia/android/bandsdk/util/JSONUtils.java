/*
 * Static string readers for JSONObject: a JSON null becomes Java null, and the default applies
 * only to absent keys.
 */
package com.peldatia.android.bandsdk.util;

import org.json.JSONObject;

public class JSONUtils {

    private JSONUtils() {
    }

    public static String getString(JSONObject jsonObj, String key, String defaultValue) {
        return jsonObj.has(key) ? getString(jsonObj, key) : defaultValue;
    }

    public static String getString(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? null : jsonObject.optString(key);
    }
}
