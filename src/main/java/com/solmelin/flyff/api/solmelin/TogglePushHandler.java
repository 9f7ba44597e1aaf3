/*
 * Flips the push-notification setting through iloveapi and answers the command with the resulting
 * state. process() registers the instance, then starts the toggle on the UI thread. On success the
 * callback reads the new state back with getPushStatus and finishes with a pushEnabled flag. On
 * failure it finishes with kResult_Error and the reply's error text. onFinished() clears the
 * static slot.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * 푸시 토글 핸들러. (엔터메이트 API 사용)
 */
public class TogglePushHandler extends CommandHandler {

	/** 현재 핸들러 */
	private static TogglePushHandler s_currentHandler = null;

	private boolean m_bPushEnable = false;

	@Override
	protected void process() {
		// 해당 핸들러를 등록해 놓음.
		s_currentHandler = this;

		ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SolmelinProxy.iloveapi.togglePushStatus(new ILoveResponseHandler() {

					public void onSuccess(int errorCode, JSONObject responseBody) {
						onTogglePushSuccess();
					}

					public void onFailure(int errorCode, JSONObject responseBody) {
						onTogglePushError(SolmelinProxy.iloveapi.getMessage(responseBody, "error"));
					}
				});
			}

		});
	}

	/**
	 * Push 상태 토글 성공.
	 */
	private void onTogglePushSuccess() {
		LogUtil.d(getClass().getName() + ".onTogglePushSuccess");

		// The state is queried after the toggle succeeds rather than inverted locally, so the
		// response reflects what iloveapi reports.
		boolean pushEnabled = SolmelinProxy.iloveapi.getPushStatus();

		JsonObject res = createResponse();
		res.addProperty("pushEnabled", pushEnabled);
		finish(res);
	}

	/**
	 * Push 상태 토글 실패.
	 * @param sErrorMessage 오류 메시지
	 */
	private void onTogglePushError(String sErrorMessage) {
		LogUtil.d(getClass().getName() + ".onTogglePushError");

		finish(kResult_Error, sErrorMessage);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		// 핸들러를 해지함.
		s_currentHandler = null;
	}

	public static TogglePushHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
