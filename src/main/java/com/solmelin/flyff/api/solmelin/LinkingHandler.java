/*
 * Opens the platform's account-linking screen on the UI thread and leaves the command open until
 * onSuccess or onMove finishes it. Those public methods are reached through getCurrentHandler.
 * onMove reports kResult_Moved when a different account is now in use, and onSuccess sends a plain
 * success response.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

public class LinkingHandler extends CommandHandler {
	static private LinkingHandler s_currentHandler = null;

	/**
	 * The value 101 is also used by other handlers in this package for different outcomes, so its
	 * meaning depends on the command.
	 */
	public static final int kResult_Moved	= 101;					// 다른 계정으로 변경됨

	@Override
	protected void process() {

		ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SolmelinProxy.getInstance().showLinking();
			}
		});

		s_currentHandler = this;
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	public void onMove() {
		LogUtil.d(getClass().getName() + ".onMove");
		finish(kResult_Moved, "다른 계정으로 변경되었습니다.");
	}

	public void onSuccess() {
		LogUtil.d(getClass().getName() + ".onSuccess");

		// 응답 JSON 생성
		JsonObject res = createResponse();

		// 응답 JSON을 보내고 이 커맨드를 끝낸다.
		finish(res);
	}

	static public LinkingHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
