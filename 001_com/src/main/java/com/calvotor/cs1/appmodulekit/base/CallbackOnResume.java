/*
 * Called for each AppModuleHook.onResume, in registration order; takes no arguments.
 */
package com.calvotor.cs1.appmodulekit.base;

public interface CallbackOnResume {
	void onResume();
}
