/*
 * Submits the coupon number from the request to the platform API on the UI thread and reports the
 * outcome as a command response. On both success and failure, the text that getMessage reads under
 * "error" is shown as a toast before finishing. Failure finishes with kResult_Error and that same
 * text. parse requires a non-empty couponNumber, and s_currentHandler holds the instance from
 * process until onFinished.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.MessageUtil;
import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.GsonUtil;
import com.solmelin.flyff.util.StringUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class CouponHandler extends CommandHandler {
	static private CouponHandler s_currentHandler = null;
	
	private String m_sCouponNumber = null;
	
	@Override
	protected void process() {
		ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SolmelinProxy.iloveapi.Coupon(m_sCouponNumber, new ILoveResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						// The success path also toasts the "error" message, so whatever text the
						// server puts there is shown to the player even when the coupon is
						// accepted.
						MessageUtil.toast(ApiClient.getInstance().getActivity(), SolmelinProxy.iloveapi.getMessage(result, "error"));
						
						JsonObject res = createResponse();
						finish(res);
					}

					@Override
					public void onFailure(int statusCode, JSONObject result) {
						MessageUtil.toast(ApiClient.getInstance().getActivity(), SolmelinProxy.iloveapi.getMessage(result, "error"));
						
						// The toast and the error response carry the same message text.
						finish(kResult_Error, SolmelinProxy.iloveapi.getMessage(result, "error"));
					}
				});
				
			}
			
		});
		
		s_currentHandler = this;
	}
	
	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	@Override
	protected void parse() {
		// contents에 couponNumber가 있는지 확인한다.
		m_sCouponNumber = GsonUtil.getAsString(m_jeContent, "couponNumber");
		// A null or empty coupon number throws here, so the platform call is never made without
		// one.
		if (StringUtil.isNullOrEmpty(m_sCouponNumber)) {
			throw new RuntimeException("'couponNumber' 프로퍼티가 유효하지 않습니다.");
		}
	}
	
	static public CouponHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
