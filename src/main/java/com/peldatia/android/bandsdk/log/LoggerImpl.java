/*
 * Writes to Android's Log under a fixed tag and gates each call by level. Debug logs only in
 * Config's debug mode; the other levels log when debug mode or the LoggerFactory switch is on.
 * Messages with parameters go through formatForLogging, which prefixes a local timestamp and
 * pretty-prints JSON arguments.
 */
package com.peldatia.android.bandsdk.log;

import android.util.Log;

import com.peldatia.android.bandsdk.Config;

import java.util.Date;

import org.json.JSONObject;

class LoggerImpl implements Logger {

    private String tag;

    LoggerImpl(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new LoggerImpl(tag);
    }

    public static Logger getLogger(Class classObject) {
        return getLogger(classObject.getSimpleName());
    }

    /**
     * With debug mode off and the switch on, DEBUG gives false while INFO, WARN and ERROR give
     * true.
     */
    private boolean isLoggable(LogTrace logTrace) {
        boolean loggable = false;
        switch (logTrace) {
            case DEBUG:
                loggable = Config.isDebugMode();
                break;
            case INFO:
            case WARN:
            case ERROR:
                if (Config.isDebugMode() || LoggerFactory.isLoggable()) {
                    loggable = true;
                }
                break;
            default:
                loggable = false;
                break;
        }

        return loggable;
    }

    private enum LogTrace {
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }

    @Override
    public void d(String msg, Object... params) {
        if (isLoggable(LogTrace.DEBUG)) {
            String message = msg;
            // Formatting runs only when parameters exist, so a plain message that contains a %
            // sign is logged as it stands and is never parsed as a format.
            if (params != null && params.length > 0)
                message = formatForLogging(msg, params);

            Log.d(tag, message);
        }
    }

    @Override
    public void i(String msg, Object... params) {
        if (isLoggable(LogTrace.INFO)) {
            String message = msg;
            if (params != null && params.length > 0)
                message = formatForLogging(msg, params);

            Log.i(tag, message);
        }
    }

    @Override
    public void w(String msg, Object... params) {
        if (isLoggable(LogTrace.WARN)) {
            String message = msg;
            if (params != null && params.length > 0)
                message = formatForLogging(msg, params);

            Log.w(tag, message);
        }
    }

    @Override
    public void e(Throwable e) {
        if (isLoggable(LogTrace.ERROR)) {
            // The throwable's toString serves as the message, and Log.e also writes its stack
            // trace.
            Log.e(tag, e.toString(), e);
        }
    }

    @Override
    public void e(String msg) {
        if (isLoggable(LogTrace.ERROR)) {
            Log.e(tag, msg);
        }
    }

    @Override
    public void e(String msg, Throwable e) {
        if (isLoggable(LogTrace.ERROR)) {
            Log.e(tag, msg, e);
        }
    }

    @Override
    public void e(String msg, Object... params) {
        if (isLoggable(LogTrace.ERROR)) {
            String message = msg;
            if (params != null && params.length > 0)
                message = formatForLogging(msg, params);

            Log.e(tag, message);
        }
    }

    /**
     * Replaces each JSONObject argument in the caller's own array with its text indented by two
     * spaces, then formats and prefixes the local date; for example ("count=%d", 3) gives "(date)
     * - count=3". On any exception, such as a format mismatch, the stack trace is printed and the
     * unformatted string is returned without a timestamp.
     */
    public String formatForLogging(String formatString, Object... args) {
        try {
            for (int i = 0; i < args.length; i++)
                if (JSONObject.class.isInstance(args[i])) {
                    args[i] = ((JSONObject) args[i]).toString(2);
                }
            formatString = (new StringBuilder("(")).append((new Date()).toLocaleString())
                    .append(") - ").append(String.format(formatString, args)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatString;
    }
}
