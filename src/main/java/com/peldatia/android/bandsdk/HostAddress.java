/*
 * Maps each backend host group to one host name per ApiMode and lets a group be found by name.
 * parse compares case-insensitively against the constant names, so "auth" returns AUTH and an
 * unknown name throws IllegalArgumentException.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.env.ApiMode;

import java.util.HashMap;
import java.util.Map;

/**
 * HOST Adress constants.
 */
enum HostAddress {
	GAME("gapi.band.us", "stg-gapi.band.us", "stg-gapi.band.us", "dev-gapi.band.us"),
	AUTH("auth.band.us", "test-auth.band.us", "test-auth.band.us", "dev-auth.band.us");

	private Map<ApiMode, String> hostAdressMap = new HashMap<ApiMode, String>();

	HostAddress(String real, String stage, String alpha, String dev) {
		hostAdressMap.put(ApiMode.REAL, real);
		hostAdressMap.put(ApiMode.STAGE, stage);
		// The constructor's alpha host is stored under ApiMode.TEST.
		hostAdressMap.put(ApiMode.TEST, alpha);
		hostAdressMap.put(ApiMode.DEV, dev);
	}

	String getHostAddress() {
		// The host of the mode Config.getApiMode() reports; REAL unless the config file says otherwise.
		return hostAdressMap.get(Config.getApiMode());
	}

	static HostAddress parse(String host) {
		for (HostAddress hostAddress : HostAddress.values()) {
			if (hostAddress.name().equalsIgnoreCase(host)) {
				return hostAddress;
			}
		}
		throw new IllegalArgumentException(String.format("host %s is not supported!", host));
	}
}
