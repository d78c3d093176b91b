/*
 * Wraps android.util.Log with the same tags and levels, but drops each message unless
 * AppPreferences.isDebug is true at the time of the call.
 */
package jp.co.calvotor.oe.trois;

import jp.co.calvotor.oe.trois.pref.AppPreferences;

public class Log {

	public static void i(String TAG, String message) {
		if (AppPreferences.isDebug) {
			android.util.Log.i(TAG, message);
		}
	}

	public static void d(String TAG, String message) {
		if (AppPreferences.isDebug) {
			android.util.Log.d(TAG, message);
		}
	}

	/**
	 * The Throwable is passed through so its stack trace is logged with the message.
	 */
	public static void d(String TAG, String message, Throwable t) {
		if (AppPreferences.isDebug) {
			android.util.Log.d(TAG, message, t);
		}
	}

	public static void e(String TAG, String message) {
		if (AppPreferences.isDebug) {
			android.util.Log.e(TAG, message);
		}
	}

	public static void e(String TAG, String message, Throwable tr) {
		if (AppPreferences.isDebug) {
			android.util.Log.e(TAG, message, tr);
		}
	}

	public static void v(String TAG, String message) {
		if (AppPreferences.isDebug) {
			android.util.Log.v(TAG, message);
		}
	}

	public static void w(String TAG, String message) {
		if (AppPreferences.isDebug) {
			android.util.Log.w(TAG, message);
		}
	}
}
