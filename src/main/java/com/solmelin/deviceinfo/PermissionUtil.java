/*
 * Static helper that reports whether a permission is granted to the calling process or to this
 * app. The private constructor prevents instances.
 */
package com.solmelin.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * <div align="left">Responsible for runtime permission checking between android OS 23 or above.</div>
 */
final class PermissionUtil{

	private PermissionUtil(){}

	/**
	 ************************************************************************************
	 * <div align="left">Returns true if permission is granted. False means denied.</div>
	 * @param context context of the application.
	 * @param permission permission to check whether it is granted/denied.
	 * @return true if permission is granted else false.
	 ************************************************************************************
	 */
	static boolean hasPermission(Context context, String permission){
		// Only PERMISSION_GRANTED yields true; PERMISSION_DENIED or any other result gives false.
		int res = context.checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) 
			return true;
		else 
			return false;
	}
	
}
