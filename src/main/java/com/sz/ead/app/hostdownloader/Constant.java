/*
 * Holds the log tag and app version string as shared constants.
 */
package com.sz.ead.app.hostdownloader;

public class Constant {
	
	public final static String TAG = "hostdownloader";
	
	public final static String APP_VERSION = "1.06";
}
