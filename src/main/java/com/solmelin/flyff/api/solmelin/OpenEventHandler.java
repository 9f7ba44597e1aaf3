/*
 * Shows the platform's event screen on the UI thread and finishes with a plain success response
 * once onExit is called. If openEvent returns false, onExit runs right away on the UI thread, so
 * the command does not stay open. s_currentHandler is set before posting, so getCurrentHandler can
 * find the instance for the later onExit.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

public class OpenEventHandler extends CommandHandler {
	static private OpenEventHandler s_currentHandler = null;
	
	@Override
	protected void process() {
		s_currentHandler = this;

        ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
				SolmelinProxy.iloveapi.setActivity(ApiClient.getInstance().getActivity());

            	// A false return skips waiting for an external onExit call and ends the command
            	// here.
            	if (!SolmelinProxy.iloveapi.openEvent()) {
            		onExit();
            	}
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
	
	static public OpenEventHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
