/*
 * Holds one process-wide instance tied to an Activity and opens a URL by sending an ACTION_VIEW
 * intent for it from that Activity. Instance returns null until Create runs and again after
 * Destroy.
 */
package com.calvotor.cs1.appmodulekit.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ActivityStarter
{
	private static ActivityStarter m_instance;
	/**
	 * A second Create returns the first instance and ignores the new activity until Destroy has
	 * run.
	 */
	public static ActivityStarter Create(Activity activity){if(m_instance == null){m_instance = new ActivityStarter(activity);}return m_instance;}
	public static void Destroy(){if(m_instance != null){m_instance.dispose();}m_instance=null;}
	public static ActivityStarter Instance(){return m_instance;}

	private Activity m_Activity;

	public ActivityStarter(Activity activity)
	{
		// コンストラクタ
		m_Activity = activity;
	}

	public void openURL(String url)
	{
		Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		  
		m_Activity.startActivity(intent);
	}
	
	// メンバー削除
	private void dispose()
	{
	}
}
