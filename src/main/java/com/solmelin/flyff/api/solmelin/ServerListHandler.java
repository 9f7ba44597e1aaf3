/*
 * Requests the server list through iloveapi and turns the asynchronous reply into the command's
 * response. process() registers this instance in the static slot. The callback finishes with
 * either a serverList string property or kResult_Error plus the reply's error text. onFinished()
 * then clears the slot, so getCurrentHandler() is non-null only while a request is pending.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * 서버 목록 조회 핸들러. (엔터메이트 API 사용)
 */
public class ServerListHandler extends CommandHandler {

	/** 현재 핸들러 */
	private static ServerListHandler s_currentHandler = null;

	@Override
	protected void process() {
		// 해당 핸들러를 등록해 놓음.
		s_currentHandler = this;

		SolmelinProxy.iloveapi.ServerList(new ILoveResponseHandler() {

			public void onSuccess(int errorCode, JSONObject responseBody) {
				// Only code 1000 counts as success, so any other code delivered through onSuccess
				// is finished as an error.
				if (errorCode == 1000) {
					String sServerList = SolmelinProxy.iloveapi.getMessage(responseBody, "serverlist");
					
					JsonObject res = createResponse();
					res.addProperty("serverList", sServerList);

					ServerListHandler.this.finish(res);
				} else {
					String sMessage = SolmelinProxy.iloveapi.getMessage(responseBody, "error");
					ServerListHandler.this.finish(kResult_Error, sMessage);
				}
			}

			public void onFailure(int errorCode, JSONObject responseBody) {
				String sMessage = SolmelinProxy.iloveapi.getMessage(responseBody, "error");
				ServerListHandler.this.finish(kResult_Error, sMessage);
			}
		});
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		// 핸들러를 해지함.
		s_currentHandler = null;
	}

	public static ServerListHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
