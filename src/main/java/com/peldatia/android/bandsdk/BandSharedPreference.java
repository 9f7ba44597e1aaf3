/*
 * Keeps the token set and a user key in a private SharedPreferences file, so login state survives
 * app restarts. setAccessToken writes all four token fields in one edit. getAccessTokenInfo
 * rebuilds an AccessToken from whatever is stored, using null strings and zero numbers for missing
 * values.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldatia.android.bandsdk.entity.AccessToken;

/**
 * Band SDK Shared Preference
 */
class BandSharedPreference {

	private static final String PREF_NAME = "band_sdk_pref";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String KEY_ISSUE_TIME = "issue_time";
	private static final String KEY_USER_KEY = "user_key";

	private SharedPreferences preference;

	public BandSharedPreference(Context context) {
		preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}


	public void setAccessToken(AccessToken accessTokenObj) {
		SharedPreferences.Editor editor = preference.edit();

		editor.putString(KEY_REFRESH_TOKEN, accessTokenObj.getRefreshToken());
		editor.putString(KEY_ACCESS_TOKEN, accessTokenObj.getAccessToken());
		editor.putInt(KEY_EXPIRES_IN, accessTokenObj.getExpiresIn());
		editor.putLong(KEY_ISSUE_TIME, accessTokenObj.getIssuedAt());

		// apply() writes to disk asynchronously, but reads through this same SharedPreferences see
		// the new values right away.
		editor.apply();
	}


	public AccessToken getAccessTokenInfo() {
		// After clear(), this returns an AccessToken with null tokens and 0 for both expiry and
		// issue time.
		return new AccessToken(getRefreshToken(), getAccessToken(), getExpiresIn(), getIssueTime());
	}


	String getRefreshToken() {
		return preference.getString(KEY_REFRESH_TOKEN, null);
	}


	String getAccessToken() {
		return preference.getString(KEY_ACCESS_TOKEN, null);
	}


	int getExpiresIn() {
		return preference.getInt(KEY_EXPIRES_IN, 0);
	}
	

	long getIssueTime() {
		return preference.getLong(KEY_ISSUE_TIME, 0);
	}


	/**
	 * Written separately from the token fields, so setAccessToken never overwrites it.
	 */
	void setUserKey(String userKey) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_USER_KEY, userKey);
		editor.apply();
	}


	String getUserKey() {
		return preference.getString(KEY_USER_KEY, null);
	}


	
	/**
	 * Removes every key in the file, the user key included.
	 */
	void clear() {
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.apply();
	}

}
