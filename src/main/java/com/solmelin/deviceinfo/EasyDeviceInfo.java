/*
 * Holds a library name and a fallback string for device values that cannot be found, and builds a
 * version label. NOT_FOUND_VAL is static, so the one-argument constructor changes it for every
 * instance.
 */
package com.solmelin.deviceinfo;

/**
 * <div align="left">Provides lots of details of a device. Like it's manufacturer, model, etc.</div> 
 */
public class EasyDeviceInfo {
	public static final String name = "EasyDeviceInfo";									//Contain library name.
	
	/*	@STATIC	*/
	public static  String NOT_FOUND_VAL = "unknown";
	
	/*	@CONSTRUCTOR	*/
	/**
	 * Default object creation. 
	 */
	public EasyDeviceInfo(){}
	
	/**
	 * While creating object EasyDeviceInfo, notFoundVal can be set as default value for not finding exact value.
	 * @param notFoundVal contain default values for failing to give exact value.
	 */
	public EasyDeviceInfo(String notFoundVal){
		// Writes the static field, so the new fallback also applies to instances created earlier.
		NOT_FOUND_VAL = notFoundVal;
	}
	
	/**
	 ************************************************************************************
	 * <div align="left">Shows current library version with build number.</div>
	 ************************************************************************************
	 */
	public final String getLibraryVersion(){
		String version = "v2.2.0";
		int buildno= 19;
		// With the values above, this gives "EasyDeviceInfo : v2.2.0 [build-19]".
		return name+" : "+version+" [build-"+buildno+"]";
	}
}
