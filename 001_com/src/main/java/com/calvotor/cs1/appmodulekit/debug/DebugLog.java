/*
 * Gates Log.d and Log.i on a static definition; until SetDefinition supplies one reporting
 * isDispDebug() true, every call is dropped.
 */
package com.calvotor.cs1.appmodulekit.debug;

import android.util.Log;

/**
 * Logs through android.util.Log only while the definition last given says isDispDebug().
 */
public class DebugLog {
	private static DebugLogDefinitionInterface s_definition = null;

	public static void SetDefinition(DebugLogDefinitionInterface definition) {
		s_definition = definition;
	}

	private static boolean isDisp() {
		// Asked again on each call, so a definition whose flag changes takes effect on the very
		// next log call.
		return s_definition != null && s_definition.isDispDebug();
	}

	public static void d(String tag, String msg) {
		if (isDisp()) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isDisp()) Log.i(tag, msg);
	}
}
