/*
 * Writes log messages at five levels under one fixed tag. A static flag that starts enabled gates
 * every level, and EnableLog changes it for every caller in the process until it is set again.
 */
package jp.co.quavilix.asdk;

import android.util.Log;

public class Debug {

	private static String TAG = "XEEN";
	private static boolean enable = true;
	
	public static void EnableLog(boolean a_enable)
	{
		enable = a_enable;
	}
	
    public static void LogVerbose(String msg)
    {
    	if(!enable) return;
    	Log.v(TAG, msg);
    }

    public static void LogInfo(String msg)
    {
    	if(!enable) return;
    	Log.i(TAG, msg);
    }

    public static void LogDebug(String msg)
    {
    	if(!enable) return;
    	Log.d(TAG, msg);
    }

    public static void LogWarning(String msg)
    {
    	if(!enable) return;
    	Log.w(TAG, msg);
    }

    public static void LogError(String msg)
    {
    	if(!enable) return;
    	Log.e(TAG, msg);
    }

}
