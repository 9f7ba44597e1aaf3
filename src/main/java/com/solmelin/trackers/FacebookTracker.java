/*
 * Logs tracker actions to Facebook through AppEventsLogger. Resume and pause activate and
 * deactivate the app for the Activity passed as data. Purchases and levels use Facebook's standard
 * purchase and level events, while custom strings and code/body events are URL-encoded and logged
 * as named events. A new logger is made from the stored activity for each event, and every branch
 * that makes one stops if it is null or if the data has the wrong type.
 */
package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.solmelin.api.Ilovegame;
import com.facebook.AppEventsLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Currency;

public class FacebookTracker implements Observer
{
	private Activity mActivity = null;
	/**
	 * Fails with ClassNotFoundException when the Facebook SDK class is absent.
	 */
	public FacebookTracker(Activity activity) throws ClassNotFoundException
    {
        Class.forName("com.facebook.AppEventsLogger");
        mActivity = activity;
    }
	
	@Override
	public void update(Observable.Action action, Object data) 
	{
		switch(action)
        {
            case TRACKER_RESUME:
            {
				if ( data == null || !(data instanceof Activity) )
					break;
            	Ilovegame.logDebug("TRACKER_RESUME");
            	AppEventsLogger.activateApp((Activity)data);
            	break;
            }
            
            case TRACKER_PAUSE:
            {
				if ( data == null || !(data instanceof Activity) )
					break;
				Ilovegame.logDebug("TRACKER_PAUSE");
            	AppEventsLogger.deactivateApp((Activity)data);
            	break;
            }
            
            case TRACKER_BUY:
            {				
				if ( data == null || !(data instanceof Observable.TrackerBuyBuilder) )
					break;
            	Ilovegame.logDebug("TRACKER_BUY");
            	AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
            	if(logger == null)
            		break;
            	// The price goes through double, so "1.1" is logged as 1.1. The
            	// currency must be an ISO 4217 code, or Currency.getInstance throws
            	// IllegalArgumentException.
            	logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(((Observable.TrackerBuyBuilder) data).getPrice())), Currency.getInstance(((Observable.TrackerBuyBuilder) data).getCurrency()));
            	break;
            }
            
            case TRACKER_LEVEL:
            {
				if ( data == null || !(data instanceof Observable.TrackerLevelBuilder) )
					break;
            	Ilovegame.logDebug("TRACKER_LEVEL");
            	int level = ((Observable.TrackerLevelBuilder)data).getLevel();
            	AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);

            	if(logger == null)
            		break;
            	// The int level is widened to double and logged as the event's value, so level 7
            	// is logged as 7.0.
            	logger.logEvent("fb_mobile_level_achieved", level);
            	break;
            }
            
            case TRACKER_CUSTOM:
            {
				if ( data == null || !(data instanceof String) )
					break;
            	Ilovegame.logDebug("TRACKER_CUSTOM");
            	String strConvert = (String) data;
            	if(!TextUtils.isEmpty(strConvert))
				{
					// tutorial completion is logged as Facebook's standard event
					if(strConvert.equals(TrackingType.TUTORIAL_COMPLETE.getMessage())){
						Ilovegame.logDebug("TRACKER_TUTORIAL_COMPLETE");
						AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
						if(logger == null)
	                		break;
						logger.logEvent("fb_mobile_tutorial_completion", 1.0);
						// Breaking here keeps the tutorial from also being logged under its own
						// converted name below.
						break;
					}
             
					Ilovegame.logDebug("TRACKER_CUSTOM - " + strConvert);
					AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
					if(logger == null)
                		break;
					// Strings other than the tutorial one are logged under their converted name,
					// for example "Stage Clear!" as "Stage_Clear%21".
					String result = convertString (strConvert);
					if ( !TextUtils.isEmpty (result) )
						logger.logEvent(result);
				}
            	break;
            }
            
            case TRACKER_EVENT:
            {
            	if ( data == null || !(data instanceof Observable.TrackerEventBuilder) )
        			break;
            	Ilovegame.logDebug("TRACKER_EVENT");
            	String code = ((Observable.TrackerEventBuilder)data).getCode();
            	String body = ((Observable.TrackerEventBuilder)data).getBody();
            	
            	// A non-empty body is joined with a dash, so code "quest" with body "3" is logged
            	// as "quest-3".
            	if ( !TextUtils.isEmpty(body) ) 
            		code = code + "-" + body;
            
            	String strConvert = convertString (code);
            	if ( !TextUtils.isEmpty(strConvert) ) 
            	{
            		AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                    if(logger == null)
                		break;
            		logger.logEvent(strConvert);
            	}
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
            	AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
            	if(logger == null)
            		break;
            	// Start and login log fixed event names with no value attached.
            	logger.logEvent("application_start");
            	break;
            }
            case TRACKER_LOGIN_COMPLETE:
            {
            	Ilovegame.logDebug("TRACKER_LOGIN_COMPLETE");
            	AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
            	if(logger == null)
            		break;
            	logger.logEvent("login_complete");
            	break;
            }
        }
	}
	
	/**
	 * Replaces spaces with underscores and URL-encodes the result as UTF-8 without lowercasing, so
	 * event names keep their case; if encoding throws, the exception is printed and an empty
	 * string is returned, which callers skip.
	 */
	private String convertString (String target) 
	{
		String converted = "";
		try 
		{
			converted = URLEncoder.encode(target.replace(" ", "_"),"UTF-8");
		} 
		catch ( UnsupportedEncodingException e ) 
		{
			e.printStackTrace();
		}
		return converted;
	}
}
