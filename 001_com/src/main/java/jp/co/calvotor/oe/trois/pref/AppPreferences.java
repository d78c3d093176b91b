/*
 * Holds a mutable copy of BuildConfig.DEBUG that tests can reassign.
 */
package jp.co.calvotor.oe.trois.pref;

import jp.co.calvotor.oe.trois.BuildConfig;

public class AppPreferences {

	public static boolean isDebug = BuildConfig.DEBUG;
}
