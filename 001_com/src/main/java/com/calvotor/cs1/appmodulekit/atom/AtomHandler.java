/*
 * Collects incoming view intents and records each distinct data string in a delimited list kept in
 * private shared preferences. AppModuleHook forwards intents to handleIntent, which queues filter
 * copies. analyzeCustomScheme later hands a snapshot of that queue to a worker thread and clears
 * the queue. The ready flag drops on pause and rises once the worker finishes, or at once when
 * nothing was queued, so callers can poll isReady.
 */
package com.calvotor.cs1.appmodulekit.atom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calvotor.cs1.appmodulekit.base.AppModuleHook;
import com.calvotor.cs1.appmodulekit.base.CallbackHandleIntent;
import com.calvotor.cs1.appmodulekit.base.CallbackOnPause;
import com.calvotor.cs1.appmodulekit.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AtomHandler implements CallbackOnPause, CallbackHandleIntent {
	private static String TAG = "AtomHandler";

	/*
	 * Singleton methods
	 */
	private static AtomHandler m_instance = null;

	/**
	 * Later calls return the first instance and ignore their argument.
	 */
	public static AtomHandler Create(AppModuleHook appmodule) {
		if (m_instance == null) m_instance = new AtomHandler(appmodule);
		return m_instance;
	}
	public static void Destroy() {	
		if (m_instance != null) m_instance.dispose();
		m_instance = null;
	}
	public static AtomHandler Instance() {
		return m_instance;
	}
	
	/*
	 * Instance members
	 */
	private Activity mActivity;
	private Context mContext;
	private AtomDefinitionInterface mDefinition;
	/**
	 * Raw list of Intent filter copies from handleIntent, held until the next analysis clears it.
	 */
	private List mIntentList;
	/**
	 * False from onPause until a queued batch has been stored.
	 */
	private boolean mReady;
	private AtomHandler(AppModuleHook appmodule) {
		mActivity = appmodule.getActivity();	
		mContext = mActivity.getApplicationContext();

		mDefinition = (AtomDefinitionInterface)appmodule.getDefinitionFactory().getDefinitionForClass(AtomDefinitionInterface.class);
		
		mIntentList = new ArrayList();
		mReady = false;
		
		// Registers with the AppModuleHook singleton rather than the argument, so
		// AppModuleHook.Create must already have run or this throws NullPointerException.
		AppModuleHook.Instance()
			.addCallbackOnPause(this)
			.addCallbackHandleIntent(this);
	}

	public boolean isReady() {
		return  mReady;
	}
	
	public void onPause(){
		mReady = false;
	}
	
	public void handleIntent(Intent intent){
		DebugLog.d(TAG, "handleIntent");
		// cloneFilter keeps the action and data that the analysis reads but drops extras.
		mIntentList.add(intent.cloneFilter());
	}
	
	/**
	 * ATOMでのカスタムスキームを確認する.
	 * 
	 * @return  true;カスタムスキーム処理を続ける
	 */
	public boolean analyzeCustomScheme()
	{
		if (mIntentList.size() > 0)
		{
			// Copies into an array so the worker reads a fixed snapshot while the list is cleared
			// right after the thread starts.
			final Intent[] intentList_f = new Intent[mIntentList.size()];
			for (int i=0; i<mIntentList.size(); i++)
				intentList_f[i] = (Intent)mIntentList.get(i);
			
		Thread th = new Thread( new Runnable() {
			public void run()
			{
				// One worker at a time reads, extends and stores the list, so no entry is lost.
				synchronized (AtomHandler.this) {
					for (Intent intent : intentList_f) {
						DebugLog.i(TAG, "action=" + intent.getAction());
						if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW))
						{
							DebugLog.i(TAG, "scheme=" + intent.getScheme());
							if (intent.getScheme() != null)
							{
								DebugLog.i(TAG, "scheme match; processing");
								
								String scheme = intent.getDataString();
								String schemeListString = getSchemeListString();
								// split treats the delimiter as a regular expression; the default
								// semicolon matches literally.
								String[] schemeList = schemeListString.split(mDefinition.getCustomSchemeDelimiter()); 
								
								boolean newEntry = true;
								for (String scheme_check : schemeList) {
									if (scheme_check.equals(scheme)) {
										newEntry = false;
										DebugLog.i(TAG, "scheme already exists.");
										break;
									}
								}
								
								if (newEntry)
								{
									// 新規
									if (schemeListString.isEmpty() == false)
										schemeListString += mDefinition.getCustomSchemeDelimiter();
									// The delimiter goes only between entries, so the first entry
									// is stored without one.
									schemeListString += scheme;
									setSchemeListString(schemeListString);
								}
							}
						}
					}
				}
				// Set after the synchronized block ends, whether or not any intent matched.
				mReady = true;
			}
		} );
		th.start();
		mIntentList.clear();
		}
		else
			mReady = true;
		// Always returns true; the work finishes on another thread, so isReady is the completion
		// signal.
		return true;
	}

	/**
	 * 現在のカスタムスキーム文字列を取得する.
	 */
	public String getSchemeListString() {
		String schemeListString = "";
		// Key and value are stored Uri-encoded, so the key is encoded for lookup and the value
		// decoded on return.
		SharedPreferences prefs = mContext.getSharedPreferences(getPreferencesKey(), Context.MODE_PRIVATE);
		// A non-string value under the key leaves the result empty instead of throwing.
		try {
			String keyCustomScheme = mDefinition.getPrefsKeyCustomScheme();
			schemeListString = Uri.decode( prefs.getString(Uri.encode(keyCustomScheme), Uri.encode("")) );
		} catch (ClassCastException e) {};
		return schemeListString;
	}
	/**
	 * カスタムスキーム文字列を設定する.
	 * @param schemeListString 設定したい文字列
	 */
	public void setSchemeListString(String schemeListString)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(getPreferencesKey(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Uri.encode( mDefinition.getPrefsKeyCustomScheme() ), Uri.encode(schemeListString));
		DebugLog.i(TAG, "put{\"" + mDefinition.getPrefsKeyCustomScheme() + "\":\"" + schemeListString + "\"}");
		// commit writes synchronously; when called from analyzeCustomScheme this runs on the
		// worker thread.
		editor.commit();
	}
	
	public String getPreferencesKey(){
		String pn = mActivity.getPackageName();
		// For package com.example.app this gives com.example.app.v2.playerprefs as the preferences
		// file name.
		return pn + ".v2.playerprefs";
	}
	
	private void dispose() {
	}
}
