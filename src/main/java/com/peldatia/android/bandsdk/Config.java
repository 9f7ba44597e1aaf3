/*
 * Holds the process-wide API mode and debug flag. They default to REAL and false until
 * ConfigLoader calls init after reading the asset file.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.env.ApiMode;

/**
 * Band SDK configuration
 */
public class Config {

	private static ApiMode apiMode = ApiMode.REAL;

	private static boolean isDebugMode = false;

	static void init(ApiMode apiModeParam, boolean isDebugModeParam) {
		apiMode = apiModeParam;
		isDebugMode = isDebugModeParam;
	}

	public static ApiMode getApiMode() {
		return apiMode;
	}

	public static boolean isDebugMode() {
		return isDebugMode;
	}
}
