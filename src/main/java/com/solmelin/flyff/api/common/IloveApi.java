/*
 * Keeps one lazily created SDK object for the whole process. The first call with a non-empty token
 * creates it. The shorter overloads pass language kr, single login and no response handler. Later
 * calls return the same object and only swap in a non-null activity or context.
 */
package com.solmelin.flyff.api.common;

import android.app.Activity;
import android.content.Context;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;

public class IloveApi {
	private static Ilovegame ilovegame = null;

    public static Ilovegame getInstance(){
    	// With its empty token, this only returns an object that already exists; before that it
    	// returns null.
    	return getInstance("", null, null);
    }
  
    public static Ilovegame getInstance(String token, Activity activity, Context context) {
    	return getInstance(token, "kr", false,  activity, context, null);
    }
    
    public static Ilovegame getInstance(String token, String language, boolean isMultiLogin, Activity activity, Context context, ILoveResponseHandler responsehandler)
    {
    	if (ilovegame != null) {
            if(activity != null)
        	{
        		ilovegame.setActivity(activity);
        	}   
            if(context != null)
        	{
        		ilovegame.setContext(context);
        	}   
            return ilovegame;
        }
    	else {
		        try {
			        	// An empty token returns null and leaves the field unset, so a later call
			        	// with a token can still create the object. A null token throws here, is
			        	// caught, and also ends with null.
			        	if(token.length() <= 0){
		            		return null;
		            	}
		            ilovegame = new Ilovegame(token,  activity, context, responsehandler,"",language,isMultiLogin);

		        }
		        catch(Exception e) {
		           // If the constructor throws, the field is still null, so null is returned.
		           e.printStackTrace();
		        }
		        return ilovegame;
		    }
   }
}
