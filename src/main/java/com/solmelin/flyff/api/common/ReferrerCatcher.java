/*
 * Handles the install referrer broadcast. The referrer extra is kept in a static field and in
 * shared preferences. The same intent is then passed to four third-party receivers in turn. Each
 * forward has its own try block, so a receiver that throws doesn't stop the others. getferrer
 * returns the value from the latest broadcast in this process.
 */
package com.solmelin.flyff.api.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.igaworks.IgawReceiver;
import com.tnkfactory.ad.TnkReceiver;

import kr.co.cashslide.ReferrerReceiver;

public class ReferrerCatcher extends BroadcastReceiver {

    /**
     * This lasts only as long as the process. After a restart getferrer returns an empty string
     * until another broadcast arrives, though the preference written below is still there.
     */
    private static String referrer = "";
    
    final String INSTALL_PREFERENCE = "IloveGameSDK";
    
    final String REFERRAL_URL = "InstallReferral";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared first, so a broadcast without extras reports an empty referrer instead of an
        // earlier one.
        referrer = "";

        Bundle extras = intent.getExtras();
        if (extras != null) {
        	// A missing referrer key gives null here, and putString with null removes the stored
        	// entry.
        	referrer = extras.getString("referrer");
        	
        	SharedPreferences settings = context.getSharedPreferences(INSTALL_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(REFERRAL_URL, referrer);
            // commit writes synchronously, so the value is stored before the other receivers are
            // called.
            editor.commit();
        }

        try
        {
            ReferrerReceiver cashslide = new ReferrerReceiver();
            if(cashslide != null)
            {
            	cashslide.onReceive(context, intent);
            }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }

        try
        {
            TnkReceiver tnkreceiver = new TnkReceiver();
            if(tnkreceiver != null)
            {
            	tnkreceiver.onReceive(context, intent);
            }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
         try
        {
        	IgawReceiver igawReceiver = new IgawReceiver();
        	igawReceiver.onReceive(context, intent);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }

         try
        {
        	InstallReceiver installReceiver = new InstallReceiver();
        	installReceiver.onReceive(context, intent);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
        // The log shows null when the extras had no referrer key.
        Log.i("installReferralTracker", "Cached Referral URI: " + referrer);
    }  
    
    public static String getferrer()
    {
    	return referrer;
    }
}
