/*
 * Stand-in for the Facebook SDK 3.x settings (com.facebook.Settings); the plug-in also probes for
 * this class to tell whether the Facebook SDK is present. It keeps the logging behaviours asked for.
 */
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {

    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            loggingBehaviors.add(behavior);
        }
    }
}
