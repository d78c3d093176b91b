/*
 * Called each time the owner calls AppModuleHook.onPause; takes no arguments.
 */
package com.calvotor.cs1.appmodulekit.base;

public interface CallbackOnPause {
	void onPause();
}
