/*
 * Thin wrappers over android.util.Log that stamp every message with the shared kTag, so callers
 * pass only the text and optionally a Throwable. Each method returns whatever the matching Log
 * call returns.
 */
package com.solmelin.flyff.util;

import android.util.Log;

/**
 * 로그 출력 유틸리티
 * 
 */
public class LogUtil {
	
	/**
	 * Changing this value moves every log line written through these helpers under a different
	 * tag, so logcat filters keyed on it would need updating.
	 */
	public static final String kTag = "Flyff";

	/**
	 * @see android.util.Log.v 
	 */
	public static int v(String sMsg) {
		return Log.v(kTag, sMsg);
	}

	/**
	 * @see android.util.Log.v 
	 */
	public static int v(String sMsg, Throwable tr) {
		return Log.v(kTag, sMsg, tr);
	}

	/**
	 * @see android.util.Log.d 
	 */
	public static int d(String sMsg) {
		return Log.d(kTag, sMsg);
	}

	/**
	 * @see android.util.Log.d 
	 */
	public static int d(String sMsg, Throwable tr) {
		return Log.d(kTag, sMsg, tr);
	}

	/**
	 * @see android.util.Log.i 
	 */
	public static int i(String sMsg) {
		return Log.i(kTag, sMsg);
	}

	/**
	 * @see android.util.Log.i 
	 */
	public static int i(String sMsg, Throwable tr) {
		return Log.i(kTag, sMsg, tr);
	}

	/**
	 * @see android.util.Log.w 
	 */
	public static int w(String sMsg) {
		return Log.w(kTag, sMsg);
	}

	/**
	 * @see android.util.Log.w 
	 */
	public static int w(String sMsg, Throwable tr) {
		return Log.w(kTag, sMsg, tr);
	}

	/**
	 * @see android.util.Log.e 
	 */
	public static int e(String sMsg) {
		return Log.e(kTag, sMsg);
	}

	/**
	 * @see android.util.Log.e 
	 */
	public static int e(String sMsg, Throwable tr) {
		return Log.e(kTag, sMsg, tr);
	}
}
