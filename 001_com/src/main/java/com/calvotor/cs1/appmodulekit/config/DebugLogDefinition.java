/*
 * Holds a static flag, on by default, telling whether debug output is shown; setDebug changes it
 * for every instance.
 */
package com.calvotor.cs1.appmodulekit.config;

import com.calvotor.cs1.appmodulekit.debug.DebugLogDefinitionInterface;

public class DebugLogDefinition implements DebugLogDefinitionInterface {
	public static boolean s_isdebug = true;
	
	public boolean isDispDebug() {
		return s_isdebug;
	}
	
	public static void setDebug(boolean isDebug) {
		s_isdebug = isDebug;
	}

}
