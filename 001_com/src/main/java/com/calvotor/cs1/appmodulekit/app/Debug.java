/*
 * Logcat wrapper that writes every level under one tag and drops all messages while the static
 * flag is off. Logging starts enabled, and AppActivity.EnableLog switches it.
 */
package com.calvotor.cs1.appmodulekit.app;

import android.util.Log;

public class Debug
{
	private static String TAG = "XEEN";
	private static boolean enable = true;

	public static void EnableLog(boolean flag)
	{
		enable = flag;
	}
	

	public static void LogVerbose(String message)
	{
		if (enable == false)
		{
			return;
		}
		Log.v(TAG, message);
	}


	public static void LogInfo(String message)
	{
		if (enable == false)
		{
			return;
		}
		Log.i(TAG, message);
	}


	public static void LogDebug(String message)
	{
		if (enable == false)
		{
			return;
		}
		Log.d(TAG, message);
	}


	public static void LogWarning(String message)
	{
		if (enable == false)
		{
			return;
		}
		Log.w(TAG, message);
	}


	public static void LogError(String message)
	{
		if (enable == false)
		{
			return;
		}
		Log.e(TAG, message);
	}
}
