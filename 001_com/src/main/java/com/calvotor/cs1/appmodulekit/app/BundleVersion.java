/*
 * Reads the app's version code, version name and package name once at construction. It keeps a
 * UUIDGen for a device id behind one process-wide instance, which AppActivity creates in onCreate.
 * UUID generation starts only when requestUUID is called. It may finish later, on a background
 * thread or after the READ_PHONE_STATE answer that AppActivity forwards through
 * onRequestPermissionsResult, so getUUID returns "" until then.
 */
package com.calvotor.cs1.appmodulekit.app;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.calvotor.cs1.appmodulekit.debug.DebugLog;

public class BundleVersion
{
	//-------------------------------------------------------------------------------
	// static
	//-------------------------------------------------------------------------------
	private static BundleVersion m_instance;
	/**
	 * A second Create returns the first instance and ignores the new activity.
	 */
	public static BundleVersion Create(Activity activity){if(m_instance == null){m_instance = new BundleVersion(activity);}return m_instance;}
	public static void Destroy(){if(m_instance != null){m_instance.dispose();}m_instance=null;}
	public static BundleVersion Instance(){return m_instance;}

	//-------------------------------------------------------------------------------
	// static(Debug)
	//-------------------------------------------------------------------------------
	private static String TAG = "Unity:BundleVersion";

	//-------------------------------------------------------------------------------
	// member
	//-------------------------------------------------------------------------------
	private Activity m_Activity;
	private int m_VersionCode;
	private String m_VersionName;
	private String m_PackageName;
	private UUIDGen m_UUIDGen;

	public BundleVersion(Activity activity)
	{
		// コンストラクタ
		m_Activity = activity;

		PackageManager pm = m_Activity.getPackageManager();
		try
		{
			PackageInfo info = pm.getPackageInfo(m_Activity.getPackageName(), PackageManager.GET_ACTIVITIES);
			m_VersionCode = info.versionCode;
			m_VersionName = info.versionName;
			m_PackageName = info.packageName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// On failure the version fields keep their defaults, 0 and null.
			e.printStackTrace();
		}
		m_UUIDGen = new UUIDGen(m_Activity);
		
		DebugLog.d(TAG,"BundleVersion constructor end");
		
	}
	//-------------------------------------------------------------------------------
	// public
	//-------------------------------------------------------------------------------
	public int getVersionCode(){return m_VersionCode;}
	public String getVersionName(){return m_VersionName;}
	public String getPackageName(){return m_PackageName;}
	public String getAndroidID()
	{
		// Read fresh from system settings on each call; nothing is cached.
		return Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	public void requestUUID(){m_UUIDGen.getUUIDbyContext();}
	public String getUUID(){return m_UUIDGen.getUUID();}
	//-------------------------------------------------------------------------------
	// public(Android Callback)
	//-------------------------------------------------------------------------------
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
	{
		// UUIDGen acts only on request code 0 when READ_PHONE_STATE is among the permissions;
		// other results have no effect there.
		m_UUIDGen.onRequestPermissionsResult(requestCode, permissions, results);
	}
	
	// メンバー削除
	private void dispose()
	{
	}
}
