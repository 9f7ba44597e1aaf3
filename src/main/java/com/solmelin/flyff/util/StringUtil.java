/*
 * Null-tolerant checks: isNullOrEmpty treats null like an empty string, and nullToEmpty replaces
 * null with an empty one.
 */
package com.solmelin.flyff.util;

/**
 * String 관련 유틸리티
 * 
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String sValue) {
		return (sValue==null || sValue.isEmpty());
	}

	public static String nullToEmpty(String sValue) {
		return (sValue==null ? "" : sValue);
	}
}
