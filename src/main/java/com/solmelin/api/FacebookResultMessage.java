package com.solmelin.api;

/**
 * What a FacebookManager listener receives: a code (FacebookManager.LISTENER_RESULT_*) and the text
 * to show, or on success what the call gave (a post id, or "").
 */
public class FacebookResultMessage {

	private final int code;
	private final String message;

	public FacebookResultMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
