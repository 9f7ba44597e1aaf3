/*
 * Asks the platform API to check the server whose numeric serverId came with the request. The
 * callback becomes either a plain success response or kResult_Error with the result's "error"
 * message. Unlike several sibling handlers, the call is made on the calling thread, not posted to
 * the UI thread. s_currentHandler is set before the call, so it is already set if the callback
 * fires right away.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.GsonUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class HealthCheckServerHandler extends CommandHandler {
	static private HealthCheckServerHandler s_currentHandler = null;
	
	private int m_nServerId = 0;				
	
	@Override
	protected void process() {

		s_currentHandler = this;

		SolmelinProxy.iloveapi.healthCheckServer(m_nServerId, new ILoveResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject result) {

				// 응답 JSON 생성
				JsonObject res = createResponse();
				finish(res);
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {

				// getMessage extracts the text under "error" from the failure result for the error
				// response.
				String sMessage = SolmelinProxy.iloveapi.getMessage(result, "error");
				finish(kResult_Error, sMessage);
			}
		});
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	@Override
	protected void parse() {
		// Zero counts as invalid, so serverId must be non-zero once converted to int.
		m_nServerId = GsonUtil.getAsNumber(m_jeContent, "serverId").intValue();
		if (m_nServerId == 0) {
			throw new RuntimeException("'serverId' 프로퍼티가 유효하지 않습니다.");
		}
	}
	
	static public HealthCheckServerHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
