/*
 * Logs a received message and, when Ilovegame.httpClient exists, sends it as an "appguard"
 * tracking event.
 */
package com.solmelin.api;

public class AppGuard {

   public static void Callback(String msg) { 				//*** Java 콜백 함수명은 고정 ***
	   Ilovegame.logDebug( "msg = " + msg );//msg 전달
	   
	   if(Ilovegame.httpClient != null)
		   Ilovegame.httpClient.doTracking("appguard", "0", msg);
   }

}
