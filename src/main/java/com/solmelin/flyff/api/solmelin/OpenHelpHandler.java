/*
 * Shows the platform's help screen on the UI thread and keeps the command open. It ends only when
 * onExit is called, which sends a plain success response. Unlike the event and intro handlers,
 * nothing in process finishes the command. s_currentHandler, set before posting, lets outside code
 * find the instance and call onExit.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

public class OpenHelpHandler extends CommandHandler {
	static private OpenHelpHandler s_currentHandler = null;
	
	@Override
	protected void process() {
		s_currentHandler = this;

        ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
				SolmelinProxy.iloveapi.setActivity(ApiClient.getInstance().getActivity());

            	SolmelinProxy.iloveapi.openHelp();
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
	
	static public OpenHelpHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
