/*
 * Forwards tracker actions to the Adjust SDK, turning each one into an Adjust event token read
 * from Settings.getAdjustData(). The two update methods are the entry points. The one without data
 * starts Adjust on TRACKER_APPLICATION_START, using a config built from the app token, and sends
 * the start and login events. The one with data maps levels, purchases, custom strings and
 * code/body events to tokens through the key helpers. When no token is found nothing is sent,
 * except for custom strings, which fall back to their converted name. Attribution changes that
 * Adjust reports come back through onAttributionChanged and are passed on to the Ilovegame API.
 */
package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AdjustTracker implements Observer, OnAttributionChangedListener
{
	private Activity mActivity = null;
	private Ilovegame mApi = null;
	
	/**
	 * Class.forName throws ClassNotFoundException when the Adjust SDK is not on the classpath, so
	 * construction fails rather than leaving a tracker without its library.
	 */
	public AdjustTracker(Activity activity, Ilovegame api) throws ClassNotFoundException
    {
        Class.forName("com.adjust.sdk.Adjust");
        mActivity = activity;
        mApi = api;
    }

	@Override
	public void update(Observable.Action action, Object data) 
	{
		switch(action)
        {
            case TRACKER_LEVEL:
            {
            	Ilovegame.logDebug("TRACKER_LEVEL"); 
				Observable.TrackerLevelBuilder levelData = (Observable.TrackerLevelBuilder)data;
                Ilovegame.logDebug("traceLevel - Adjust : Level_" + levelData.getLevel() );

                // The level is looked up as a string key in the "level" object, so level 5 uses
                // the token stored under "5"; an empty result means that level is not tracked.
                String strConvertedKey = getKeyForLevel( levelData.getLevel() );
                if ( !TextUtils.isEmpty(strConvertedKey) ) {
                    AdjustEvent event = new AdjustEvent(strConvertedKey);
                    Adjust.trackEvent(event);
                }
            	
            	break;
            }
            case TRACKER_BUY:
            {
        		if ( data == null || !(data instanceof Observable.TrackerBuyBuilder) )
        			break;
				Observable.TrackerBuyBuilder buydata = (Observable.TrackerBuyBuilder) data;
            	Ilovegame.logDebug("TRACKER_BUY"); 
                // Only products that have a token under "buy" are sent.
                String strConvertedKey = getKeyForBuy( buydata.getProductid() );
                if ( !TextUtils.isEmpty(strConvertedKey) ) {
                    AdjustEvent event = new AdjustEvent(strConvertedKey);
                    // The price string must parse as a double; for example "0.99" with currency
                    // "USD" is attached as revenue of 0.99 USD.
                    event.setRevenue(Double.parseDouble(buydata.getPrice()), buydata.getCurrency());
                    Adjust.trackEvent(event);
                }
            	
            	break;
            }
            case TRACKER_RESUME:
            {
            	Ilovegame.logDebug("TRACKER_RESUME"); 
            	// Resume and pause are passed to Adjust for session tracking, and their data is
            	// not used.
            	Adjust.onResume();
            	break;
            }
            case TRACKER_PAUSE:
            {
            	Ilovegame.logDebug("TRACKER_PAUSE"); 
            	Adjust.onPause();
            	break;
            }
            
            case TRACKER_CUSTOM:
            {
				if ( data == null || !(data instanceof String) )
					break;
                Ilovegame.logDebug("TRACKER_CUSTOM");
				// Example: "Stage Clear!" becomes "stage_clear%21", which is then both the lookup
				// key and the fallback event name.
				String strConvert = convertString ((String) data);
				if ( !TextUtils.isEmpty(strConvert) ) 
				{
                    String key = getKey(strConvert);
                    if (!TextUtils.isEmpty(key)) {
                        AdjustEvent event = new AdjustEvent(key);
                        Adjust.trackEvent(event);
                    } else {
                        // no mapped token: send the converted name itself
                        AdjustEvent event = new AdjustEvent(strConvert);
                        Adjust.trackEvent(event);
                    }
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
            	if ( !TextUtils.isEmpty(body) ) 
            	{
            		// A non-empty body is appended after a dash, so code "quest" with body "3"
            		// becomes "quest-3" before conversion.
            		code = code + "-" + body;
            	}
            	
            	String strConvert = convertString(code);
            	if ( !TextUtils.isEmpty(strConvert) ) 
            	{
                    // Unlike TRACKER_CUSTOM, an event with no mapped token is dropped rather than
                    // sent under its own name.
                    String key = getKey(strConvert);
                    if (!TextUtils.isEmpty(key)) {
                        AdjustEvent event = new AdjustEvent(key);
                        Adjust.trackEvent(event);
                    }
            	}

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
            	Ilovegame.logDebug("Adjust Tracker Application start"); 

                /*** start adjust ***/

                String token = Settings.getAdjustAppToken();
                // Adjust runs in sandbox unless the "debug" setting is exactly "0"; a missing
                // setting comes back as an empty string, so it also stays in sandbox.
                String env = "sandbox";
                String debugable = getKey("debug");
                if ( debugable.equals("0"))
                    env = "production";
				AdjustConfig config = new AdjustConfig(this.mActivity, token, env);
                // The listener and the log level are set on the config before Adjust.onCreate receives it.
                config.setOnAttributionChangedListener(this);
                config.setLogLevel(LogLevel.VERBOSE);
                Adjust.onCreate(config);

                /*** application start ***/

                String eventCode = getKey("application_start");
                // application_start is tracked only if a token is configured for it.
                if ( !TextUtils.isEmpty(eventCode) )
                {
                    AdjustEvent event = new AdjustEvent(eventCode);
                    Adjust.trackEvent(event);
                }
            	break;
            }
            case TRACKER_LOGIN_COMPLETE:
            {
            	Ilovegame.logDebug("TRACKER_LOGIN_COMPLETE"); 

				/*** login_complete ***/

            	String eventCode = getKey("login_complete");
                if ( !TextUtils.isEmpty(eventCode) )
                {
                    AdjustEvent loginEvent = new AdjustEvent(eventCode);
                    Adjust.trackEvent(loginEvent);
                }

				/*** login_type ***/

				String eventCodeLoginType = getKey("login_type_" + Settings.get_logintype());
				// The key is "login_type_" plus the login type, so a login type of 2 looks up
				// "login_type_2"; this second event is sent only if that token exists, independent
				// of login_complete.
				if ( !TextUtils.isEmpty(eventCodeLoginType) )
				{
					AdjustEvent loginTypeEvent = new AdjustEvent(eventCodeLoginType);
					Adjust.trackEvent(loginTypeEvent);
				}
            	break;
            }
        }
	}
	
	/**
	 * Replaces spaces with underscores, URL-encodes the result as UTF-8 and lowercases it, which
	 * also lowercases any percent escapes; custom and code/body names both pass through here
	 * before the token lookup.
	 */
	private String convertString (String target)
	{
		String converted = "";
		try 
		{
			converted = URLEncoder.encode(target.replace(" ", "_"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return converted.toLowerCase();
	}

    /**
     * Looks up a top-level string in the Adjust settings; a missing key gives an empty string from
     * optString, and any exception while reading is printed and also yields an empty string, so
     * callers test for empty rather than null.
     */
    private String getKey (String key) {
        String converted = "";
        try {
            JSONObject jsonData = Settings.getAdjustData();
            converted = jsonData.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converted;
    }

    /**
     * Reads the nested "level" object; if it is absent, optJSONObject returns null, the next call
     * throws, and the catch returns an empty string.
     */
    private String getKeyForLevel (int level) {
        String converted = "";
        try {
            JSONObject jsonLevelData = Settings.getAdjustData().optJSONObject("level");
            converted = jsonLevelData.optString(String.valueOf(level));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return converted;
    }

    /**
     * Follows the same pattern with the "buy" object, keyed by product id; a null id is looked up
     * as "null".
     */
    private String getKeyForBuy (String productId)
    {
        String converted = "";
        try {
            JSONObject jsonBuyData = Settings.getAdjustData().optJSONObject("buy");
            converted = jsonBuyData.optString(String.valueOf(productId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converted;
    }

	/**
	 * Adjust calls this through the listener registered on the start config; it copies the seven
	 * attribution fields and forwards them to the API.
	 */
	public void onAttributionChanged(AdjustAttribution attribution) {
        String trackerToken = attribution.trackerToken;
        String trackerName  = attribution.trackerName;
        String network      = attribution.network;
        String campaign     = attribution.campaign;
        String adgroup      = attribution.adgroup;
        String creative     = attribution.creative;
        String clickLabel   = attribution.clickLabel;

        // The response handler only defers to the base class, so the outcome of the referral call
        // is not acted on here.
        mApi.sendAdjustReferral(trackerToken, trackerName, network, campaign, adgroup, creative, clickLabel, new ILoveResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                super.onSuccess(statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, JSONObject result) {
                super.onFailure(statusCode, result);
            }
        });
    }
}
