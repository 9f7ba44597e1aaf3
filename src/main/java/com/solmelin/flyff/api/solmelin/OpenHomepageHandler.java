/*
 * Shows the platform's homepage on the UI thread and keeps the command open until onExit sends a
 * plain success response. Before opening, it sets the shared SolmelinProxy.onPauseByPass flag to
 * true, and nothing here resets it. s_currentHandler is set before the work is posted and cleared
 * in onFinished.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

public class OpenHomepageHandler extends CommandHandler {
	static private OpenHomepageHandler s_currentHandler = null;
	
	@Override
	protected void process() {
		// Set on the calling thread before posting, so the flag is already true when openHomePage
		// runs on the UI thread.
		SolmelinProxy.onPauseByPass = true;
		s_currentHandler = this;

        ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
				SolmelinProxy.iloveapi.setActivity(ApiClient.getInstance().getActivity());

            	SolmelinProxy.iloveapi.openHomePage();
            }
        });
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}
	
	public void onExit() {
		LogUtil.d(getClass().getName() + ".onExit");
		// 응답 JSON 생성
		JsonObject res = createResponse();
		finish(res);
	}
	
	static public OpenHomepageHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
