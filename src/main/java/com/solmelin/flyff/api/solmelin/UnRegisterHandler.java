/*
 * Runs account withdrawal through iloveapi and reports the outcome as the command's response.
 * process() registers this instance in the static slot, then, on the UI thread, hands iloveapi the
 * current activity and calls Unregister. Success finishes with an empty response, and failure
 * finishes with kResult_Error and the reply's error text. onFinished() clears the slot afterwards.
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
 * 회원 탈퇴 핸들러. (엔터메이트 API 사용)
 */
public class UnRegisterHandler extends CommandHandler {

	/** 현재 핸들러 */
	private static UnRegisterHandler s_currentHandler = null;

	@Override
	protected void process() {
		// 해당 핸들러를 등록해 놓음.
		s_currentHandler = this;

		ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The activity is set just before Unregister in the same UI-thread pass, so it is
				// in place when Unregister starts.
				SolmelinProxy.iloveapi.setActivity(
						ApiClient.getInstance().getActivity());
				SolmelinProxy.iloveapi.Unregister(new ILoveResponseHandler() {

					public void onSuccess(int errorCode, JSONObject responseBody) {
						onUnRegisterSuccess();
					}

					public void onFailure(int errorCode, JSONObject responseBody) {
						onUnRegisterError(SolmelinProxy.iloveapi.getMessage(responseBody, "error"));
					}
				});
			}

		});
	}

	/**
	 * 회원 탈퇴 성공.
	 */
	private void onUnRegisterSuccess() {
		LogUtil.d(getClass().getName() + ".onUnRegisterSuccess");

		JsonObject res = createResponse();
		finish(res);
	}

	/**
	 * 회원 탈퇴 실패.
	 * @param sErrorMessage 오류 메시지
	 */
	private void onUnRegisterError(String sErrorMessage) {
		// Failure is logged at error level, but the message text itself is passed on only through
		// finish.
		LogUtil.e(getClass().getName() + ".onUnRegisterError");

		finish(kResult_Error, sErrorMessage);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		// 핸들러를 해지함.
		s_currentHandler = null;
	}

	public static UnRegisterHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
