/*
 * Hands out tagged loggers and holds a global switch that LoggerImpl checks for info, warn and
 * error output; debug output depends on Config alone.
 */
package com.peldatia.android.bandsdk.log;

public class LoggerFactory {
    private static boolean isLoggable = true;

    public static Logger getLogger(Class<?> classObject) {
        return new LoggerImpl(classObject.getSimpleName());
    }

    public static Logger getLogger(String tag) {
        return new LoggerImpl(tag);
    }

    public static boolean isLoggable() {
        return isLoggable;
    }

    public static void setLoggable(boolean isLoggable) {
        LoggerFactory.isLoggable = isLoggable;
    }
}
