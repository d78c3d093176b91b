/*
 * Collects app identity data through one shared instance. The constructor reads the version code,
 * version name and package name from the package manager once, and creates a UUIDGen that the UUID
 * methods delegate to. Create must run before Instance returns non-null. Permission results must
 * be forwarded through onRequestPermissionsResult so the UUIDGen receives them.
 */
package com.calvotor.cs1.appmodulekit.application;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.calvotor.cs1.appmodulekit.app.UUIDGen;
import com.calvotor.cs1.appmodulekit.debug.DebugLog;

public class BundleVersion {
	
	private static String TAG = "Unity:BundleVersion";
	private static BundleVersion m_instance = null;
	private Activity m_Activity;
	private int m_VersionCode;
	private String m_VersionName;
	private String m_PackageName;
	private UUIDGen m_UUIDGen;

	public static BundleVersion Create( Activity currentActivity )
	{
		if( null == m_instance ) { m_instance = new BundleVersion( currentActivity ); }
		return m_instance;
	}
	public static void Destroy( )
	{
		if( null != m_instance ) { m_instance.dispose( ); }
		m_instance = null;
	}
	public static BundleVersion Instance( ){ return m_instance; }

	public BundleVersion( Activity currentActivity )
	{
		m_Activity = currentActivity;

		// バージョン関連の情報
		PackageManager _packageManager = m_Activity.getPackageManager();
		// If the package lookup fails, the stack trace is printed and construction carries on,
		// leaving the version code at 0 and the name fields null.
		try
		{
			PackageInfo _packageInfo = _packageManager.getPackageInfo( m_Activity.getPackageName(), PackageManager.GET_ACTIVITIES );

		    m_VersionCode = _packageInfo.versionCode;
		    m_VersionName = _packageInfo.versionName;
		    m_PackageName = _packageInfo.packageName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace( );
		}

		m_UUIDGen = new UUIDGen( m_Activity );

		// ログ
		DebugLog.d( TAG, "BundleVersion constructor end" );
	}

	private void dispose( )
	{
	}

	public int getVersionCode( ) { return m_VersionCode; }
	public String getVersionName( ) { return m_VersionName; }
	public String getPackageName( ) { return m_PackageName; }
	
	/**
	 * Read from system settings on every call rather than cached like the version fields.
	 */
	public String getAndroidID( )
	{
		return Settings.Secure.getString( m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID );
	}
	
	//
	// UUID ----------------------------------------------------------------------------------------
	public void requestUUID( )
	{
		m_UUIDGen.getUUIDbyContext();
	}
	
	public String getUUID( )
	{
		return m_UUIDGen.getUUID();
	}
	
	/**
	 * Passes the activity's permission callback straight to UUIDGen.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		m_UUIDGen.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}
}
