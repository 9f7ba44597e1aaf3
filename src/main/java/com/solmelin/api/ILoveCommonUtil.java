/*
 * Wraps single Android lookups in static helpers: resource strings, booleans and identifiers, the
 * application's meta-data, the screen's orientation and full size, and system features. Each
 * helper reads from the Context or Activity it is given and keeps no state.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;

/**
 * Helpers over the app's resources, meta-data and screen.
 */
public class ILoveCommonUtil {

    public static String getStringByRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static boolean getBoolByRes(Context context, int resId) {
        return context.getResources().getBoolean(resId);
    }

    /**
     * The application's meta-data value as text; "" when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed, or info.metaData stays null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns any stored type into text, so an integer meta-data value 5
                // gives "5".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives a Configuration orientation constant such as ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static Point getScreenRealSize(Activity activity) {
        Point size = new Point();
        // getRealSize measures the whole display in pixels, system bars included.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getResourceId(Context context, String name, String defType, String pkg) {
        // Returns 0 when pkg has no resource of that name and type.
        return context.getResources().getIdentifier(name, defType, pkg);
    }

    public static boolean hasDeviceFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }
}
