/*
 * Unity host activity that passes Android lifecycle events to AppModuleHook and offers native
 * helpers Unity can call: an indicator dialog, alert dialogs, device and version info, a storage
 * permission flow and display cutout insets. The constructor creates the hook, so it exists before
 * onCreate. onCreate reads manifest meta-data flags, may register AtomHandler, creates
 * BundleVersion and lets the modules initialize. It then runs Initialize, which sets up the UI
 * handler, dialogs, ids and permission map the helpers rely on. Several static getters read state
 * set during onCreate, so call them only after it has run.
 */
package com.calvotor.cs1.appmodulekit.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvotor.cs1.appmodulekit.atom.AtomHandler;
import com.calvotor.cs1.appmodulekit.base.AppModuleHook;
import com.calvotor.cs1.appmodulekit.config.DebugLogDefinition;
import com.calvotor.cs1.appmodulekit.config.DefinitionFactory;
import com.calvotor.cs1.appmodulekit.debug.DebugLog;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.quavilix.asdk.billing.BillingManager;
import jp.co.quavilix.asdk.billing.core.IabHelper;

public class AppActivity extends UnityPlayerActivity
{
	private static String TAG = "UnityActivity";
	/**
	 * Set in Initialize; static helpers such as GetLocale reach the activity through it.
	 */
	public static Activity currentActivity=null;

	//-----------------------------------------------------------
	// 機種IDの取得（ANDROID_ID）
	//-----------------------------------------------------------

	private static String mUid = null;
	/**
	 * Stays "1.0" until the package versionName is read; onCreate and Initialize both overwrite it
	 * with the same lookup.
	 */
	private static String mAppVersion = "1.0";
	/**
	 * A new random value on each Initialize, so it differs between launches.
	 */
	private static String mUUID = null;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; Initialize runs
	 * from onCreate on the main thread, so posted runnables run on the UI thread.
	 */
	private Handler mUIHandler;
	private Runnable mAlertRunner;
	private Dialog mIndicatorDialog;
	/**
	 * Holds the requested state on the caller's thread, so a repeated Show or Hide is rejected
	 * before the posted dialog change has even run.
	 */
	private boolean mIndicatorShowing;
	/**
	 * mAlertRunner reads these three fields when it runs, not when ShowAlertDialog posts it, so
	 * the newest values win.
	 */
	private String mAlertTitle;
	private String mAlertBody;
	private String mAlertOk;

	/**
	 * 0 while a request is pending or none was made, 1 after a grant, 2 after a denial; Unity
	 * polls it through appPermissionIdle.
	 */
	private int mPermissionIdle = 0;
	/**
	 * Maps names passed in from Unity to Android permission strings; only "EXTERNAL_STORAGE" is
	 * registered, so any other name makes the permission helpers return false.
	 */
	private Map<String,String> mPermissionMap;

	/**
	 * Runs when the activity object is built, so AppModuleHook.Instance is already usable
	 * everywhere in onCreate.
	 */
	public AppActivity()
	{
		// コンストラクタ
		// アプリチャンネルの生成
		AppModuleHook.Create(this, new DefinitionFactory());
		DebugLog.SetDefinition(new DebugLogDefinition());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 初期化
		DebugLog.d(TAG,"onCreate");

		// Androidライフサイクルイベントの登録
		super.onCreate(savedInstanceState);

		// AndroidManifestに登録したデバッグ情報を取得
		boolean use_pnote=false;
		boolean use_atom=false;
		boolean use_noah=false;
		PackageManager pm = getPackageManager();
		try
		{


			// GET_META_DATA is needed for metaData to be filled; flags absent from the manifest
			// stay false.
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo!=null)
			{
				DebugLog.d(TAG,"appInfo:" + appInfo.toString());

				Bundle metaData = appInfo.metaData;
				if(metaData!=null) {
					for (String key : metaData.keySet()) {
						Object value = metaData.get(key);
						// Logs each entry's type; Bundle.getBoolean below falls back to false when
						// a key holds another type, such as a string.
						DebugLog.d(TAG,"meta-data[" + key + "]type=" + value.getClass().getName());
					}
					use_pnote = appInfo.metaData.getBoolean("com.calvotor.cs1.appmodulekit.APPMODULEKIT_PNOTE",false);
					use_atom = appInfo.metaData.getBoolean("com.calvotor.cs1.appmodulekit.APPMODULEKIT_ATOM", false);
					use_noah = appInfo.metaData.getBoolean("com.calvotor.cs1.appmodulekit.APPMODULEKIT_NOAH", false);
				}
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}
		//------------------------------
		// AppVersionの取得
		//------------------------------
		try
		{
			String packageName = getPackageName();
			mAppVersion = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		DebugLog.d(TAG,"use_pnote=" + use_pnote + " use_atom="+use_atom + " use_noah="+use_noah);

		//-----------------------------------------------------------
		//
		// 処理の登録を行う
		//
		//-----------------------------------------------------------
		// Unity側からの処理呼び出しをトラップするハンドラ
		if( use_atom)
		{
			// Runs only when the ATOM flag is true; the pnote and noah flags are read and logged
			// but drive nothing here.
			AtomHandler.Create(AppModuleHook.Instance());
		}

		//--------------------------------
		// ＼(-_-)／moduleリスト
		//--------------------------------

		// バージョン名取得用モジュール
		BundleVersion.Create(this);

		//------------------------------
		// モジュールの初期化
		//------------------------------
		AppModuleHook.Instance().onCreate();

		// Runs after the modules' onCreate, so currentActivity and the UI handler are not yet set
		// while the modules initialize.
		Initialize();
	}

	@Override
	protected void onDestroy()
	{
		// アプリチャンネルを破棄
		DebugLog.d(TAG,"onDestroy");
		AppModuleHook.Destroy();

		// システムの設定発動
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// 外部から復帰
		DebugLog.d(TAG,"onResume");

		super.onResume();

		// Modules resume after super.onResume. Then the current intent is passed to them, but only
		// if it carries extras.
		AppModuleHook.Instance().onResume();

		Intent intent = getIntent();
		if(intent!=null)
		{
			if(intent.getExtras()!=null)
			{
				DebugLog.d(TAG, "onResume() : " + intent.getExtras());
				AppModuleHook.Instance().handleIntent(intent);
			}
			else {
				DebugLog.d(TAG, "onResume() : getExtras == NULL");
			}
		}
		else {
			DebugLog.d(TAG, "onResume() : intent == NULL");
		}
		// Clears the action and stores the intent back, so later getIntent calls return the
		// changed intent.
		intent.setAction("");
		setIntent(intent);
	}

	@Override
	protected void onPause()
	{
		// 外部に移行する
		DebugLog.d(TAG,"onPause");

		super.onPause();

		AppModuleHook.Instance().onPause();
	}

	// 他アプリから起動された場合のコールバック
	@Override
	protected void onNewIntent (Intent intent)
	{
		DebugLog.d(TAG,"onNewIntent");
		super.onNewIntent(intent);
		if(intent.getExtras()!=null)
		{
			DebugLog.d(TAG,"onNewIntent() : " + intent.getExtras());
			AppModuleHook.Instance().handleIntent(intent);
		}

		// Stores the new intent so that getIntent in the onResume that follows returns it.
		intent.setAction("");
		setIntent(intent);
	}

	// onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugLog.d(TAG,"onActivityResult(" +requestCode + "," + resultCode + ","+data);
		// モジュールへActivityResult関数の連鎖を行う
		if(AppModuleHook.Instance().handleActivityResult(requestCode, resultCode, data) == false)
		{
			// モジュールへは処理は連鎖しなかった場合
			super.onActivityResult(requestCode, resultCode, data);
		}

		// Purchase results, request code 1999, also go to BillingManager after the module chain;
		// if BillingManager does not take them, the super handler runs.
		if(requestCode == Const.ACTIVITY_RESULT_REQUEST_CODE_PURCHASE){
			if(BillingManager.GetInstance().onActivityResult(requestCode, resultCode, data) == false) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void Initialize()
	{
		// Set first so that static helpers can reach this activity.
		currentActivity = this;

		// UI用ハンドラ
		mUIHandler = new Handler();

		// ダイアログ
		InitializeAlert();

		// インジケータ
		InitializeIndicator();

		try
		{
			String packageName = getPackageName();
			mAppVersion = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// ANDROID_ID comes first, then the telephony device id when it is null or empty; if both
		// fail, mUid is "" rather than null.
		mUid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (mUid == null || mUid.equals( "" )) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mUid = telephonyManager.getDeviceId();
		}
		if (mUid == null || mUid.equals( "" )) {
			mUid = "";
		}

		mUUID = UUID.randomUUID().toString();

		mPermissionMap = new HashMap<String,String>();
		mPermissionMap.put("EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void InitializeIndicator()
	{
		mIndicatorShowing = false;

		LinearLayout linear = new LinearLayout(this);
		linear.addView(new ProgressBar(this,null,android.R.attr.progressBarStyle), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mIndicatorDialog = new Dialog(this);

		mIndicatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With cancelable off, the back key cannot close the spinner; only HideIndicator does.
		mIndicatorDialog.setCancelable(false);
		mIndicatorDialog.setContentView(linear);
	}

	private void InitializeAlert()
	{
		// Built once and reused; the OK listener is empty, so pressing the button just closes the
		// dialog.
		mAlertRunner = new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(AppActivity.this);
				alert.setTitle(mAlertTitle);
				alert.setMessage(mAlertBody);
				alert.setPositiveButton(mAlertOk, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
				alert.setCancelable(false);
				alert.create().show();
			}
		};
	}

	public void ShowIndicator()
	{
		// Returns silently until Initialize has built the dialog.
		if (mIndicatorDialog == null )
		{
			return;
		}
		if (mIndicatorShowing)
		{
			Debug.LogWarning("ShowIndicator : Already show");
			return;
		}
		// Set before posting, so a second call made before the UI thread runs is already rejected.
		mIndicatorShowing = true;
		mUIHandler.post(new Runnable()
		{
			public void run()
			{
				Debug.LogInfo("ShowIndicator");
				mIndicatorDialog.show();
			}
		});
	}

	public void HideIndicator()
	{
		if (mIndicatorDialog == null)
		{
			return;
		}
		if (mIndicatorShowing == false)
		{
			Debug.LogWarning("HideIndicator : Already hide");
			return;
		}
		mIndicatorShowing = false;
		mUIHandler.post(new Runnable()
		{
			public void run()
			{
				Debug.LogInfo("HideIndicator");
				// hide keeps the dialog object, so ShowIndicator can show the same instance again.
				mIndicatorDialog.hide();
			}
		});
	}

	public void ShowAlertDialog(String title, String body, String ok)
	{
		mAlertTitle = title;
		mAlertBody = body;
		mAlertOk = ok;
		// Needs Initialize to have run, since mUIHandler is null before it; posting moves dialog
		// creation onto the UI thread from any calling thread.
		mUIHandler.post(mAlertRunner);
	}

	public static String GetApplicationVersion()
	{
		return mAppVersion;
	}

	public static String GetOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String GetAndroidID()
	{
		// Reads ANDROID_ID fresh on each call, unlike GetDeviceUniqueId, which returns the value
		// cached in Initialize; that may be the telephony fallback or "".
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetDeviceName()
	{
		return Build.MODEL;
	}

	public static String GetDeviceUniqueId()
	{
		return mUid;
	}

	public static String GetLocale()
	{
		// Needs currentActivity, so Initialize must have run; returns the Locale string form, such
		// as "ja_JP".
		return currentActivity.getResources().getConfiguration().locale.toString();
	}

	public static void EnableLog(boolean enable)
	{
		// Turns this package's Debug log and both billing loggers on or off together.
		Debug.EnableLog(enable);
		IabHelper.EnableLog(enable);
		BillingManager.EnableLog(enable);
	}

	public boolean appCheckSelfPermission(String perm)
	{
		// True only for a mapped name whose Android permission is granted; an unmapped name gives
		// false without any check.
		if(mPermissionMap.containsKey(perm) && ContextCompat.checkSelfPermission(this, mPermissionMap.get(perm)) == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		return false;
	}

	public boolean appShouldShowRequestPermissionRationale(String perm)
	{
		if(mPermissionMap.containsKey(perm))
		{
			return ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissionMap.get(perm));
		}
		return false;
	}

	public boolean appRequestPermissions(String perm)
	{
		// Resets the state to pending before the request; an unmapped name returns false with no
		// request made.
		mPermissionIdle = 0;

		if(mPermissionMap.containsKey(perm))
		{
			// The request code is Const.BCAST_TYPE_LOCAL_NOTIFICATION, value 0, which
			// onRequestPermissionsResult matches.
			ActivityCompat.requestPermissions(this, new String[]{mPermissionMap.get(perm)}, Const.BCAST_TYPE_LOCAL_NOTIFICATION);
			return true;
		}
		return false;
	}

	public int appPermissionIdle()
	{
		return mPermissionIdle;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		DebugLog.d(TAG,"RequestPermissionsResult" + requestCode);
		if(requestCode == Const.BCAST_TYPE_LOCAL_NOTIFICATION)
		{
			// An empty grantResults array, as when the request is interrupted, counts as a denial
			// and sets 2.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// requested permission granted.
				mPermissionIdle = 1;
			}
			else
			{
				// requested permission denied.
				mPermissionIdle = 2;
			}
		}
		// UUIDGen, behind BundleVersion, waits for the READ_PHONE_STATE answer.
		BundleVersion.Instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void appStartPermissionSetting()
	{
		// Opens this app's page in system settings, where permissions can be changed by hand.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	// ＼(-_-)／ＳＡＦＥ ＩＮＳＥＴ
	public int [] SafeInset()
	{
		// The result is ordered top, bottom, left, right in pixels; it is all zeros below API 29
		// or with no cutout. For example, a 100 px top notch gives {100, 0, 0, 0}.
		int [] retVal = new int[4];
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
			int [] layout = getInset();
			if( layout != null ) {
				retVal = layout;
			} else {
				retVal[0] = 0;
				retVal[1] = 0;
				retVal[2] = 0;
				retVal[3] = 0;
			}
		} else {
			retVal[0] = 0;
			retVal[1] = 0;
			retVal[2] = 0;
			retVal[3] = 0;
		}
		return retVal;
	}
	/**
	 * Display.getCutout exists from API 29; SafeInset calls this only after checking SDK_INT
	 * against Q.
	 */
	private @TargetApi(Build.VERSION_CODES.Q)
	int [] getInset() {
		int [] layout = null;
		DisplayCutout cutout = getWindowManager().getDefaultDisplay().getCutout();
		if( cutout == null ) {
			return null;
		} else {
			layout = new int[4];
			layout[0] = cutout.getSafeInsetTop();
			layout[1] = cutout.getSafeInsetBottom();
			layout[2] = cutout.getSafeInsetLeft();
			layout[3] = cutout.getSafeInsetRight();
		}
		return layout;
	}
}
