/*
 * Logging contract with one method per level; error takes a throwable, a message, or both.
 */
package com.peldatia.android.bandsdk.log;

public interface Logger {
    void d(String msg, Object... params);

    void i(String msg, Object... params);

    void w(String msg, Object... params);

    void e(Throwable e);

    void e(String msg);

    void e(String msg, Throwable e);

    void e(String msg, Object... params);
}
