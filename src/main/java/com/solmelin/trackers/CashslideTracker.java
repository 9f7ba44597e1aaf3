/*
 * Reports Cashslide milestones. On application start it calls appFirstLaunched with the
 * Settings.get_cashslide value, and on login complete it calls missionCompleted with the
 * get_cashslide_login value, each only when that value is non-empty. Both calls run on the UI
 * thread of the stored activity, and actions that carry data are ignored.
 */
package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;

import kr.co.cashslide.Cashslide;

public class CashslideTracker implements Observer
{
	private Activity mActivity = null;

	public CashslideTracker(Activity activity, Ilovegame api) throws ClassNotFoundException
    {
        Class.forName("kr.co.cashslide.Cashslide");
        mActivity = activity;
    }

	/**
	 * No action with data is handled; the default branch only breaks.
	 */
	@Override
	public void update(Observable.Action action, Object data) 
	{
		switch(action)
        {
            default:
            {
            	break;
            }
        }
	}
	
	@Override
	public void update(Observable.Action action) 
	{
		switch(action) 
        {
            case TRACKER_APPLICATION_START:
            {
            	Ilovegame.logDebug("TRACKER_APPLICATION_START - " + Settings.get_cashslide()); 
            	
            	if (!TextUtils.isEmpty(Settings.get_cashslide())) {
            		// The setting is read again inside the Runnable, so the value in effect when
            		// the UI thread runs it is the one used.
            		mActivity.runOnUiThread(new Runnable() {
            			@Override
            			public void run()
            			{ 
            				Cashslide cashslide = new Cashslide(mActivity.getApplicationContext(), Settings.get_cashslide());
            				cashslide.appFirstLaunched();
            			}
            		});
            	}
            	break;
            }
            
            case TRACKER_LOGIN_COMPLETE:
            {
            	Ilovegame.logDebug("TRACKER_LOGIN_COMPLETE - " + Settings.get_cashslide_login()); 
            	
            	if (!TextUtils.isEmpty(Settings.get_cashslide_login())) {
            		mActivity.runOnUiThread(new Runnable() {
            			@Override
            			public void run()
            			{ 
            				// The login milestone builds its own Cashslide instance from the login
            				// value rather than reusing the start one.
            				Cashslide cashslide = new Cashslide(mActivity.getApplicationContext(), Settings.get_cashslide_login());
            				cashslide.missionCompleted();
            			}
            		});
            	}
            	break;
            }
        }
	}
}
