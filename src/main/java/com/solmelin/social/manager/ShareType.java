package com.solmelin.social.manager;

/**
 * The share targets ShareManager dispatches to; the value names the target in logs.
 */
public enum ShareType {
	FACEBOOK("facebook"),
	KAKAO("kakao"),
	NAVER("naver");

	private final String value;

	ShareType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
