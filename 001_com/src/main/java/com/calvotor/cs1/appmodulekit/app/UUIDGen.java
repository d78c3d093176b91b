package com.calvotor.cs1.appmodulekit.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.calvotor.cs1.appmodulekit.debug.DebugLog;

import java.util.UUID;

/**
 * Derives an id string in order: hashed telephony device id, hashed Wi-Fi MAC on API 22 and below,
 * advertising id, then a random UUID.
 */
public class UUIDGen implements ActivityCompat.OnRequestPermissionsResultCallback
{
	private static String TAG = "Unity:UUIDGen";

	/**
	 * Same value as the code AppActivity uses for its own permission request; the callback also
	 * checks the permission name.
	 */
	private static final int PERM_REQCODE = 0;

	private Activity m_Activity;
	/**
	 * Empty means not yet generated. Each step checks isEmpty, so an id once set is kept.
	 */
	private volatile String uuid = "";

	/**
	 * Sends this class's log calls to DebugLog instead of android.util.Log.
	 */
	private static class Log
	{
		public static void d(String tag, String msg)
		{
			DebugLog.d(tag, msg);
		}
	}
	/////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 *
	 * @param activity
	 * 	親となるAndroidアプリケーションのActivity
	 */
	/////////////////////////////////////////////////////////////////////////
	public UUIDGen(Activity activity)
	{
		m_Activity = activity;
	}

	/////////////////////////////////////////////////////////////////////////
	/**
	 * Getter for the private UUID
	 *
	 * @return
	 * 	String form for the UUID or an empty string if it hasn't been generated/set.
	 */
	/////////////////////////////////////////////////////////////////////////
	public String getUUID()
	{
		return uuid;
	}

	/////////////////////////////////////////////////////////////////////////
	/**
	 * Interface to getUUIDbyContext(boolean)
	 * but relieves the caller from having to specify the boolean that is used
	 * to avoid recursive calls.  This method is what should be called by the
	 * end-user.
	 */
	/////////////////////////////////////////////////////////////////////////
	public void getUUIDbyContext()
	{
		// Starts with recheck false, so a missing permission is requested once.
		getUUIDbyContext(false);
	}
	
	/////////////////////////////////////////////////////////////////////////
	/**
	 * this will set a private UUID for the class by generating it based on
 	 * phone attributes specified within the internal code
 	 *
	 * @param recheck_permission
 	 * 	This boolean is provided in order to allow for the recursive calling of
 	 * this method when permissions are requested by the user to access
 	 * character device specific attributes 
	 */
	@SuppressLint("NewApi")
	/////////////////////////////////////////////////////////////////////////
	private void getUUIDbyContext(boolean recheck_permission)
	{
		Log.d(TAG, "getUUIDbyContext");
		// true while a permission request is pending; the fallbacks then wait for the callback
		boolean waiting_permission = false;
		// Without an activity, steps 1 and 2 are skipped.
		if (m_Activity != null) {
			// 1.) ask for permission to look at character special device info
			if(uuid.isEmpty()) {
				boolean has_permission = false;
				if (ContextCompat.checkSelfPermission(m_Activity,
						Manifest.permission.READ_PHONE_STATE)
						== PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "ContextCompat.checkSelfPermission GRANTED");
					has_permission = true;
				} else if (!recheck_permission) {
					Log.d(TAG, "ContextCompat.checkSelfPermission NOT GRANTED");
					ActivityCompat.requestPermissions(m_Activity,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							PERM_REQCODE);
					// Defers steps 2 and 3 until onRequestPermissionsResult calls back with
					// recheck true.
					waiting_permission = true;
				}

				// 1.5) attempt to use permitted device specific info if we have permission
				if (has_permission) {
					Log.d(TAG, "permission.READ_PHONE_STATE granted");
					final TelephonyManager telephonyManager = (TelephonyManager) m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonyManager != null) {
						String tmDevice = null;
						try {
							tmDevice = telephonyManager.getDeviceId();
						} catch (SecurityException e) {
							// From API 29 only privileged apps may read it; the next steps take over.
						}
						if (tmDevice != null) {
							Log.d(TAG, "DeviceID:" + tmDevice);
							// A name-based UUID, so the same device id always yields the same
							// string.
							uuid = UUID.nameUUIDFromBytes(tmDevice.getBytes()).toString();
						} else {
							Log.d(TAG, "DeviceID (null)");
						}
					} else {
						Log.d(TAG, "NO TELEPHONY_SERVICE");
					}
				} else {
					Log.d(TAG, "permission.READ_PHONE_STATE denied");
				}
			}// 2.) if there is still no id and no request is pending, try to get mac address of wifi if the API level allows it
			if(!waiting_permission && uuid.isEmpty()) {
				int level = Build.VERSION.SDK_INT;
				// The MAC is only tried on API level 22 and below.
				if(level <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					final WifiManager wm = (WifiManager) m_Activity.getSystemService(Context.WIFI_SERVICE);
					if (wm != null) {
						final String m_wlan0 = wm.getConnectionInfo().getMacAddress();
						if (m_wlan0 != null) {
							Log.d(TAG, "Mac:" + m_wlan0);
							uuid = UUID.nameUUIDFromBytes(m_wlan0.getBytes()).toString();
						} else {
							Log.d(TAG, "NO DEVICE INFO");
						}
					} else {
						Log.d(TAG, "NO WIFI_SERVICE");
					}
				} else{
					// logging to show that this method didn't execute because of the API level
					Log.d(TAG, "API Level " + level + "; WiFi MAC address cannot be used" );
				}
			}
		}
		else
			Log.d(TAG, "NO CONTEXT");
		// 3.) if all else fails use the advertising/ad tracking id, or a random UUID
		if(!waiting_permission && uuid.isEmpty()) {
			(new Thread(new Runnable() {
				public void run() {
					try {
						AdvertisingIdClient.Info idInfo;
						idInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity);
						uuid = idInfo.getId();
						Log.d(TAG, "AdvertisingInfo ID:" + uuid);
					} catch (Exception e) {
						// Any failure gives a random UUID that differs on every run.
						uuid = UUID.randomUUID().toString();
						Log.d(TAG, "Random UUID:" + uuid);
					}
				}
			})).start();
		}

	}

	/////////////////////////////////////////////////////////////////////////
	/**
	 * this method handles the callback for ActivityCompat.requestPermissions
	 * and retries the UUID generation once READ_PHONE_STATE has been answered.
	 * 
	 * @param requestCode
	 *   allows differentiation based on specific requests
	 * @param permissions
	 *   a string array of the permission being requested
	 * @param grantResults 
	 *   result of the permission request
	 */
	/////////////////////////////////////////////////////////////////////////
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		Log.d(TAG, "onRequestPermissionsResult");
		// Only this code retries, and only when READ_PHONE_STATE is among the answered
		// permissions; grantResults is not read, because the retry checks the permission itself.
		if(requestCode == PERM_REQCODE)
		{
			for(String perm : permissions)
			{
				if(perm.equals(Manifest.permission.READ_PHONE_STATE))
					getUUIDbyContext(true);
			}
		}
	}
}
