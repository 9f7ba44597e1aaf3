package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

/**
 * 업적 보기 핸들러. (엔터메이트 API 사용)
 */
public class ShowAchievementHandler extends CommandHandler {

	/** 현재 핸들러 */
	private static ShowAchievementHandler s_currentHandler = null;

	/**
	 * Registered first, so getCurrentHandler() returns this handler until finish clears it.
	 */
	@Override
	protected void process() {
		// 해당 핸들러를 등록해 놓음.
		s_currentHandler = this;

		// 상태 바이패스
		SolmelinProxy.onPauseByPass = true;

		// showAchievement takes the Activity and is posted to the UI thread.
		ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SolmelinProxy.iloveapi.showAchievement(
						ApiClient.getInstance().getActivity());

				// Finishes right after the screen is requested, not when it closes; the response
				// carries no data.
				onExit();
			}

		});
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		// 핸들러를 해지함.
		s_currentHandler = null;
	}

	/**
	 * 업적 화면 호출 후 응답을 완료함.
	 */
	public void onExit() {
		LogUtil.d(getClass().getName() + ".onExit");

		JsonObject res = createResponse();
		finish(res);
	}

	public static ShowAchievementHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
