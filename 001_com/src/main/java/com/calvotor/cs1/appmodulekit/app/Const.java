/*
 * Integer codes: 0 is the permission request code used by AppActivity, and 1999 marks purchase
 * activity results.
 */
package com.calvotor.cs1.appmodulekit.app;

public class Const
{
	// LocalNotification
	public static final int BCAST_TYPE_LOCAL_NOTIFICATION = 0;
	public static final int ACTIVITY_RESULT_REQUEST_CODE_PURCHASE = 1999;

	public static final int BCAST_TYPE_TEST = 9999;
	
}
