/*
 * Receives activity results; returning true ends dispatch to later callbacks.
 */
package com.calvotor.cs1.appmodulekit.base;

import android.content.Intent;

public interface CallbackHandleActivityResult {
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
