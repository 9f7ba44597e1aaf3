/*
 * Offers a back press to the platform API on the UI thread and reports the user's choice back as a
 * command response. When the API does not take the press, the activity's own onBackPressed runs
 * and the command ends with kResult_NotExistsHandler. Otherwise the command stays open until
 * onExit answers success or onDismiss answers kResult_Error. Outside code reaches the open
 * instance through getCurrentHandler.
 */
package com.solmelin.flyff.api.solmelin;

import com.solmelin.flyff.ApiClient;
import com.solmelin.flyff.SolmelinProxy;
import com.solmelin.flyff.api.CommandHandler;
import com.solmelin.flyff.util.LogUtil;
import com.google.gson.JsonObject;

public class ExitPopupHandler extends CommandHandler {
	static private ExitPopupHandler s_currentHandler = null;
	public static final int kResult_NotExistsHandler = 101;				// 등록된 핸들러가 없습니다.
		
	@Override
	protected void process() {

        ApiClient.getInstance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A false return means the API did not consume the press, so the activity handles
                // it and the command finishes immediately.
                if (!SolmelinProxy.iloveapi.onBackPressed(ApiClient.getInstance().getActivity())) {
                	ApiClient.getInstance().getActivity().onBackPressed();
                	onNotExistshandler();
                }
            }
        });
        
        s_currentHandler = this;
	}
	
	public void onExit() {
		LogUtil.d(getClass().getName() + ".onSuccess");
		// 응답 JSON 생성
		JsonObject res = createResponse();
		finish(res);
	}

	public void onDismiss() {
		LogUtil.d(getClass().getName() + ".onMove");
		// A cancelled exit is reported with the generic error code, not a dedicated one.
		finish(kResult_Error, "종료를 취소했습니다.");
	}
	
	public void onNotExistshandler() {
		LogUtil.d(getClass().getName() + ".onMove");
		finish(kResult_NotExistsHandler, "등록된 ExitPopup 핸들러가 없습니다.");
	}
	
	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	static public ExitPopupHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
