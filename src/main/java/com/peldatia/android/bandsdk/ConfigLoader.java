/*
 * Reads sdk-config.properties from the app's assets once and pushes its api.mode and debug.mode
 * values into Config. getInstance keeps a single loader bound to the first context's AssetManager,
 * and load() fills the Properties only on its first call. When the asset cannot be opened, Config
 * keeps its own defaults (REAL, false). When the file exists but lacks a key, this loader's
 * defaults apply instead (test, true).
 */
package com.peldatia.android.bandsdk;

import android.content.Context;
import android.content.res.AssetManager;

import com.peldatia.android.bandsdk.env.ApiMode;
import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Band SDK configuration loader class.
 * Lazy and Singleton initialization.
 */
class ConfigLoader {

	/**
	 * LOGGER
	 */
	private static Logger logger = LoggerFactory.getLogger(ConfigLoader.class);

	/**
	 * Asset configuration file name.
	 */
	private static final String CONFIG_FILE_NAME = "sdk-config.properties";

	/**
	 * Singleton instance
	 */
	private static ConfigLoader instance;

	/**
	 * Asset file access manager.
	 */
	private final AssetManager assetManager;

	/**
	 * Configuration properties instance.
	 */
	private Properties properties;

	/**
	 * Configuration file configuration filter.
	 */
	static FileFilter filter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.getName().equals(CONFIG_FILE_NAME);
		}
	};

	/**
	 * Returns ConfigLoader instance.
	 *
	 * @param context
	 * @return
	 */
	static ConfigLoader getInstance(Context context) {
		// Once the instance exists, later contexts are ignored.
		if (instance == null) {
			instance = new ConfigLoader(context);
		}
		return instance;
	}

	/**
	 * constructor for ConfigLoader.
	 *
	 * @param context
	 */
	private ConfigLoader(Context context) {
		assetManager = context.getAssets();
	}

	/**
	 * Configuration file will be loaded and configured.
	 * But will be loaded only once. (lazy initialization)
	 */
	void load() {
		if (properties == null) {
			// properties is assigned before the file is opened. After an IOException it therefore
			// stays empty but non-null, and later load() calls do not retry.
			properties = new Properties();
			try (InputStream in = assetManager.open(CONFIG_FILE_NAME)) {
				properties.load(in);
				configuration();
			} catch (IOException | IllegalArgumentException e) {
				logger.e("failed to load properties! use default configuration", e);
			}
		} else {
			logger.i("loading property is already completed");
		}
	}

	/**
	 * Configuration after property has been loaded.
	 */
	private void configuration() {
		// The value is upper-cased and matched to an ApiMode name, so "stage" becomes STAGE. A
		// value with no matching constant throws IllegalArgumentException, which load() catches,
		// and Config keeps its defaults.
		ApiMode apiMode = ApiMode.valueOf(getString("api.mode", "test").toUpperCase());
		boolean isDebugMode = getBoolean("debug.mode", true);

		logger.d("api.mode : " + apiMode);
		logger.d("debug.mode : " + isDebugMode);

		Config.init(apiMode, isDebugMode);
	}

	/**
	 * get boolean property by such key.
	 *
	 * @param key
	 * 		- boolean key in configuration file.
	 * @param defaultValue
	 * 		- default value if key is not present. default value will boolean not String.
	 *
	 * @return boolean value.
	 */
	private boolean getBoolean(String key, Boolean defaultValue) {
		// Only the exact lower-case text "true" counts as true; "TRUE" or "yes" read as false.
		boolean returnValue = properties.getProperty(key, defaultValue.toString()).equals("true");
		logger.d("boolean property loaded. key=%s, value=%s", key, returnValue);
		return returnValue;
	}

	/**
	 * get String property by such key.
	 *
	 * @param key
	 * 		- key in configuration file.
	 * @param defaultValue
	 * 		- default value if key is not present.
	 *
	 * @return String value.
	 */
	private String getString(String key, String defaultValue) {
		String returnValue = properties.getProperty(key, defaultValue);
		logger.d("string property loaded. key=%s, value=%s", key, returnValue);
		return returnValue;
	}
}
