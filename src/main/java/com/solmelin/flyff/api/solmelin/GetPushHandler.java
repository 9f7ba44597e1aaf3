/*
 * Answers synchronously with the platform's current push setting as the boolean "pushEnabled",
 * added to the response from createResponse, e.g. "pushEnabled": true. process registers the
 * instance in s_currentHandler and finishes within the same call, and onFinished clears it.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

public class GetPushHandler extends CommandHandler {
	static private GetPushHandler s_currentHandler = null;
	
	@Override
	protected void process() {
		s_currentHandler = this;
		onGetPushSuccess();
	}

	private void onGetPushSuccess() {
		LogUtil.d(getClass().getName() + ".onGetPushSuccess");
		
		// Read at reply time, so the value reflects the setting when the command runs, not any
		// earlier state.
		boolean pushEnabled = SolmelinProxy.iloveapi.getPushStatus();
		
		// 응답 JSON 생성
		JsonObject res = createResponse();
		res.addProperty("pushEnabled", pushEnabled);
	
		// 응답 JSON을 보내고 이 커맨드를 끝낸다.
		finish(res);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}
	
	static public GetPushHandler getCurrentHandler() {
		return s_currentHandler;
	}

}
