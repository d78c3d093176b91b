/*
 * Receives onCreate along with the stored activity and definition factory.
 */
package com.calvotor.cs1.appmodulekit.base;

import android.app.Activity;

public interface CallbackOnCreate {
	void onCreate(Activity activity, DefinitionFactoryInterface defFactory);
}
