package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.ILoveShared;
import com.solmelin.api.Ilovegame;

import org.json.JSONObject;

/**
 * For each appended action (the tracker appends 2 at a login) reports the install referral the SDK
 * kept to the game server's AppsFlyer log, every period until the server takes it.
 */
public class AppsFlyerReferralChecker extends ActionPendingThread
{
	private static final int EMIT_TIME = 3000;
	private static final int CONVERSION_INSTALL = 1;

	public AppsFlyerReferralChecker()
	{
		super(EMIT_TIME);
	}

	@Override
	protected void emit(final int action)
	{
		Activity activity = Ilovegame.getParent();
		String referral = activity == null ? "" : ILoveShared.getString(activity, "IloveGameSDK", "InstallReferral");
		if ( TextUtils.isEmpty(referral) || Ilovegame.httpClient == null ) {
			// nothing kept to report
			doneAction(action);
			return;
		}
		Ilovegame.httpClient.doAppsFlyerReferral(CONVERSION_INSTALL, referral, action, new ILoveResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				if ( statusCode == 1000 )
					doneAction(action);
			}
		});
	}

	@Override
	protected boolean checkDuplicateAction() {
		return true;
	}
}
