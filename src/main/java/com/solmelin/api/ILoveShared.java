/*
 * Static helpers over SharedPreferences, where key names the preferences file and tag names the
 * entry inside it. Mode 0 is the private mode. putObject writes a single value and commits it
 * synchronously, and each getter returns a fixed default when the entry is absent.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.SharedPreferences;

public class ILoveShared {

    public ILoveShared() {
    }

    /**
     * Only String, Integer, Boolean and Long values are written. Any other type or null still
     * commits an empty edit, so a Double, for example, is silently dropped.
     */
    public static void putObject(Activity activity, String key, final String tag, final Object data) {
        SharedPreferences prefs = activity.getSharedPreferences(key, 0);
        SharedPreferences.Editor pEditor = prefs.edit();

        if (data instanceof String) {
            pEditor.putString(tag, (String) data);
        }

        if (data instanceof Integer) {
            pEditor.putInt(tag, (Integer) data);
        }

        if (data instanceof Boolean) {
            pEditor.putBoolean(tag, (Boolean) data);
        }

        if (data instanceof Long) {
            pEditor.putLong(tag, (Long) data);
        }

        pEditor.commit();
    }


    /**
     * A missing entry reads as "", so an absent value cannot be told apart from a stored empty
     * string; the other getters behave the same with 0, 0L and false.
     */
    public static String getString(Activity activity, String key, final String tag) {
        SharedPreferences prefs = activity.getSharedPreferences(key, 0);
        return prefs.getString(tag, "");
    }

    public static Integer getInteger(Activity activity, String key, final String tag) {
        SharedPreferences prefs = activity.getSharedPreferences(key, 0);
        return prefs.getInt(tag, 0);
    }

    /**
     * Use this overload when 0 is a meaningful stored value and absence must be distinguishable.
     */
    public static Integer getInteger(Activity activity, String key, final String tag, int intDefault) {
        SharedPreferences prefs = activity.getSharedPreferences(key, 0);
        return prefs.getInt(tag, intDefault);
    }

    public static Long getLong(Activity activity, String key, final String tag) {
        SharedPreferences prefs = activity.getSharedPreferences(key, 0);
        return prefs.getLong(tag, 0);
    }

    public static Boolean getBoolean(Activity activity, String key, final String tag) {
        SharedPreferences prefs = activity.getSharedPreferences(key, 0);
        return prefs.getBoolean(tag, false);
    }


    public static void removeWithKey(Activity activity, String key, final String tag) {
        SharedPreferences prefs = activity.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing a tag that is not present is harmless; commit's boolean success result is
        // ignored.
        editor.remove(tag);
        editor.commit();

    }

}
