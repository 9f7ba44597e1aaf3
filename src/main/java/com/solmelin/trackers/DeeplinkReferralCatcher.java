/*
 * Polls for a stored install referral and sends it to the server through deepLinkProc. Each emit
 * reads "InstallReferral" from shared storage. While it is empty, a tick budget counts down until
 * the thread is stopped. Once a referral is present it is sent, and a static flag blocks
 * overlapping sends until the response arrives. Only a success status removes the stored referral
 * and completes the action; any other result leaves it in place for the next emit.
 */
package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.ILoveShared;
import com.solmelin.api.Ilovegame;

import org.json.JSONObject;

public class DeeplinkReferralCatcher extends ActionPendingThread
{
	private static int EMIT_TIME = 3000;
	private static int EXPIRE_TIME = 60000;
	
	/**
	 * With the values above this is 20: EXPIRE_TIME 60000 divided by EMIT_TIME 3000.
	 */
	private int nTickCount = EXPIRE_TIME  / EMIT_TIME;
	private Activity mActivity = null;
	private Ilovegame mApi = null;

	/**
	 * Static, so a send in flight blocks emit on every instance; it is cleared in both response
	 * callbacks.
	 */
	private static volatile boolean mRunning = false;
	
	public DeeplinkReferralCatcher (Activity activity, Ilovegame api) throws NullPointerException
	{
		super(EMIT_TIME);
		this.mActivity = activity;
		this.mApi = api;
		
		if ( mActivity == null ) {
			throw new NullPointerException("activity must not be null");
		}
		
		if ( mApi == null ) {
			throw new NullPointerException("api must not be null");
		}
		
		Ilovegame.logDebug("EMIT_TIME = " + EMIT_TIME + ", EXPIRE_TIME = " + EXPIRE_TIME + ", nTickCount = " + nTickCount);
	}
	
	@Override
	protected void emit(final int action) 
	{
		if ( mRunning ) { // already sending referral info
			Ilovegame.logDebug("already running... wait until receiving network response.");
			return ;
		}
		
		String referral = ILoveShared.getString(Ilovegame.getParent(), "IloveGameSDK", "InstallReferral");
		
		if ( TextUtils.isEmpty(referral) ) {
			Ilovegame.logDebug("referral is empty. try again. remains count = " + nTickCount);
			// Counting from 20, emits with an empty referral decrement the budget to 0, and the
			// 21st empty emit stops the thread.
			if ( nTickCount <= 0 ) {
				Ilovegame.logDebug("retry count is over. will stop this thread");
				forceStop();
			} else {
				nTickCount--;
			}
		} else 
		if ( Ilovegame.getParent() != null && !TextUtils.isEmpty(referral) ) {
			Ilovegame.logDebug("sending referral");
			mRunning = true;
			mApi.deepLinkProc(referral, new ILoveResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					// Only status 1000 removes the stored referral and reports the action done;
					// any other status keeps the referral so a later emit sends it again.
					if ( statusCode == 1000 )
					{
						ILoveShared.removeWithKey(Ilovegame.getParent(), "IloveGameSDK", "InstallReferral");
						doneAction(action);
						Ilovegame.logDebug("sending referral success");
					}
					else {
						if( result != null ) {
							Ilovegame.logDebug("will try again because sending referral fail : " + result.toString());
						}
					}

					mRunning = false;
				}
				
				@Override
				public void onFailure(int statusCode, JSONObject result) {
					if ( result != null ) {
						Ilovegame.logDebug("will try again because sending referral fail : " + result.toString());
					}
					mRunning = false;
				}
			});
		}
	}

	@Override
	protected boolean checkDuplicateAction() {
		return true;
	}
}
