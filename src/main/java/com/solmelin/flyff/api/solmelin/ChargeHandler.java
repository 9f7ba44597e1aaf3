/*
 * Starts an in-app purchase for the requested product key, tags it with the caller's logId as the
 * order id, and turns the asynchronous platform callback into a command response. parse requires
 * both inAppProductKey and logId. process posts the purchase to the UI thread and then stores the
 * instance in s_currentHandler, which onFinished clears. A successful purchase echoes logId back,
 * and failures end with kResult_Cancled or with result code 1.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.GsonUtil;
import com.solmelin.flyff.util.StringUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class ChargeHandler extends CommandHandler {
	static private ChargeHandler s_currentHandler = null;
	
    private String m_sInAppProductKey = null;
    private String m_sLogId = null;
    
    /**
     * Returned only when the failure callback reports status -1005; every other failure, and any
     * non-1000 status in onSuccess, uses code 1.
     */
    public static final int kResult_Cancled	= 101;				// 구매 취소
    
	@Override
	protected void process() {

		ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The activity and order id are set on the shared iloveapi object just before
				// ChargeV2, since the purchase call itself takes only the product key and the
				// callback.
				SolmelinProxy.iloveapi.setActivity(ApiClient.getInstance().getActivity());
				SolmelinProxy.iloveapi.setOrderID(m_sLogId);

				SolmelinProxy.iloveapi.ChargeV2(m_sInAppProductKey, new ILoveResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						// Only status 1000 gives a success response; any other status arriving
						// through onSuccess ends the command with code 1 and the result's "error"
						// text.
						if (statusCode == 1000) {
							JsonObject res = createResponse();
							res.addProperty("logId", m_sLogId);
							finish(res);
						} else {
							finish(1, result.optString("error"));
						}
					}

					@Override
					public void onFailure(int statusCode, JSONObject result) {
						// Prefers "message" over "error" and falls back to an empty string when
						// neither key exists, e.g. {"error":"x"} yields "x" and {} yields "".
						String message = "";
						if (result.has("message")) {
							message = result.optString("message");
						} else if (result.has("error")) {
							message = result.optString("error");
						}

						if (statusCode == -1005)
							finish(kResult_Cancled, message);
						else
							finish(1, message);
					}
				});

			}
		});
		
		// Runs on the calling thread right after the purchase work is posted, without waiting for
		// the UI thread to run it.
		s_currentHandler = this;
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	@Override
	protected void parse() {
		// contents에 inAppProductKey가 있는지 확인한다.
		m_sInAppProductKey = GsonUtil.getAsString(m_jeContent, "inAppProductKey");
		if (StringUtil.isNullOrEmpty(m_sInAppProductKey)) {
			throw new RuntimeException("'inAppProductKey' 프로퍼티가 유효하지 않습니다.");
		}
		
		// contents에 logId가 있는지 확인한다.
		m_sLogId = GsonUtil.getAsString(m_jeContent, "logId");
		if (StringUtil.isNullOrEmpty(m_sLogId)) {
			throw new RuntimeException("'logId' 프로퍼티가 유효하지 않습니다.");
		}
	}
	
	static public ChargeHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
