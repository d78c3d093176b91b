/*
 * Receives each intent passed to AppModuleHook.handleIntent, in registration order.
 */
package com.calvotor.cs1.appmodulekit.base;

import android.content.Intent;

public interface CallbackHandleIntent {
	void handleIntent(Intent intent);	
}
