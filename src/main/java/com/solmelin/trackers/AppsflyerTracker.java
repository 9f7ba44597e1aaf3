/*
 * Forwards tracker actions to the AppsFlyer SDK as its standard events. On start it sets the
 * AppsFlyer key from Settings and sends install tracking. On login it sets the customer user id
 * and sends a login event tagged with the login type. Level, purchase, resume and pause are
 * forwarded with the data they carry, and actions whose data has the wrong type are ignored. After
 * login, the referral checker created in the constructor is also handed an action.
 */
package com.solmelin.trackers;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerTracker implements Observer
{
	private Activity mActivity = null;
	private Ilovegame mApi = null;
	private AppsFlyerReferralChecker mAppsFlyerReferralChecker = null;

	/**
	 * Fails with ClassNotFoundException when the AppsFlyer library is absent, so the tracker is
	 * never built without it.
	 */
	public AppsflyerTracker(Activity activity, Ilovegame api) throws ClassNotFoundException
    {
        Class.forName("com.appsflyer.AppsFlyerLib");
        mActivity = activity;
        mApi = api;
        mAppsFlyerReferralChecker = new AppsFlyerReferralChecker();
    }

	@Override
	public void update(Observable.Action action, Object data) 
	{
		switch(action)
        {
            case TRACKER_LEVEL:
            {
				if ( data == null || !(data instanceof Observable.TrackerLevelBuilder) )
					break;
            	Ilovegame.logDebug("TRACKER_LEVEL"); 
            	Map<String, Object> eventValue = new HashMap<String, Object>();
            	eventValue.put("af_level", ((Observable.TrackerLevelBuilder)data).getLevel());
            	AppsFlyerLib.trackEvent(mActivity.getApplicationContext(), "af_level_achieved", eventValue);
            	break;
            }
            
            case TRACKER_BUY:
            {
				if ( data == null || !(data instanceof Observable.TrackerBuyBuilder) )
					break;
            	
            	Ilovegame.logDebug("TRACKER_BUY");
            	Map<String, Object> eventValue = new HashMap<String, Object>();
        	    // The price goes in as the string from the builder, not as a parsed number.
        	    eventValue.put("af_revenue", ((Observable.TrackerBuyBuilder)data).getPrice());
        	    eventValue.put("af_content_type", "Category_1");
        	    eventValue.put("af_content_id", ((Observable.TrackerBuyBuilder)data).getProductid());
        	    eventValue.put("af_currency", ((Observable.TrackerBuyBuilder)data).getCurrency());
        	    AppsFlyerLib.trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValue);
            	break;
            }
            
            case TRACKER_RESUME:
            {
				// Resume and pause need the Activity itself as data; anything else is skipped.
				if ( data == null || !(data instanceof Activity) )
					break;
				Ilovegame.logDebug("TRACKER_RESUME");
            	AppsFlyerLib.onActivityResume((Activity)data);
            	break;
            }
            
            case TRACKER_PAUSE:
            {
				if ( data == null || !(data instanceof Activity) )
					break;
				Ilovegame.logDebug("TRACKER_PAUSE");
            	AppsFlyerLib.onActivityPause((Activity)data);
            	break;
            }
            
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
            	Ilovegame.logDebug("TRACKER_APPLICATION_START");
            	// The key is set before sendTracking so that the install tracking which follows
            	// carries it.
            	AppsFlyerLib.setAppsFlyerKey(Settings.getAppsFlyerAppID());
            	AppsFlyerLib.sendTracking(mActivity.getApplicationContext());
            	
            	break;
            }
            case TRACKER_LOGIN_COMPLETE:
            {
            	Ilovegame.logDebug("TRACKER_LOGIN_COMPLETE");
            	// The user id is set before the login event is sent, so that event is tied to the
            	// user; the event value is "LoginType_" plus the login type.
            	AppsFlyerLib.setCustomerUserId(Settings.get_username());            	
            	AppsFlyerLib.sendTrackingWithEvent(mActivity.getApplicationContext(), "af_login", "LoginType_"+Settings.get_logintype());

				if ( mAppsFlyerReferralChecker != null )
				{
					mAppsFlyerReferralChecker.appendAction(2, true);
				}
            	
            	break;
            }
        }
	}
}
