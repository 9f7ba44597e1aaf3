package com.solmelin.listener;

import org.json.JSONObject;

/**
 * What Ilovegame.Login reports: the account logged in, the login should be tried once more, the
 * server refused it (its code and answer, whose "error" holds the text), or the account is waiting
 * for its unregistration (the server's answer).
 */
public interface LoginResponseListener {

	void onSuccess();

	void onRetry();

	void onFail(int code, JSONObject data);

	void onUnregistered(JSONObject data);
}
