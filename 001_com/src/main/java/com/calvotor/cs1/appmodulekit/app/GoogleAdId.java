/*
 * Looks up the advertising id on a new thread, because the lookup blocks, and sends it to a Unity
 * object's method as "flag:id", with flag 1 when ad tracking is limited and 0 otherwise. Any
 * exception leaves the fixed fallback string starting with -1. unity_object must be an Activity.
 */
package com.calvotor.cs1.appmodulekit.app;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class GoogleAdId
{
	static public void getGoogleAdId(final Object unity_object, final String return_object, final String call_method)
	{
		final Activity unity_activity = (Activity)unity_object;

		(new Thread(new Runnable()
		{
			public void run()
			{
				String ret = "-1:00000000-0000-0000-0000-000000000000";

				try
				{
					AdvertisingIdClient.Info idInfo;
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(unity_activity.getApplicationContext());
					String advertId = idInfo.getId();
					boolean optOutEnabled = idInfo.isLimitAdTrackingEnabled();
					ret = (optOutEnabled? 1 : 0) + ":" + advertId;
				}
				catch (Exception e)
				{
				}
				UnityPlayer.UnitySendMessage(return_object, call_method, ret);
			}
		})).start();
	}
}
