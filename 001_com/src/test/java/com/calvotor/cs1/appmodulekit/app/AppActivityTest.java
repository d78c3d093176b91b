/*
 * Runs AppActivity under Robolectric, started through UnityGame, and checks what callers of the
 * activity observe: module callbacks over the lifecycle, custom-scheme storage, dialogs posted to
 * the UI thread, device and app info, permission answers, cutout insets and logging switches.
 * Several tests touch static state, such as the hook instance, log flags and SDK_INT, which is why
 * the inset test restores the SDK level in a finally block.
 */
package com.calvotor.cs1.appmodulekit.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;

import com.calvotor.cs1.appmodulekit.atom.AtomHandler;
import com.calvotor.cs1.appmodulekit.base.AppModuleHook;
import com.calvotor.cs1.appmodulekit.base.CallbackHandleActivityResult;
import com.calvotor.cs1.appmodulekit.base.CallbackHandleIntent;
import com.calvotor.cs1.appmodulekit.base.CallbackOnPause;
import com.calvotor.cs1.appmodulekit.base.CallbackOnResume;
import com.calvotor.cs1.appmodulekit.config.DebugLogDefinition;
import com.calvotor.cs1.appmodulekit.debug.DebugLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.co.calvotor.oe.trois.Log;
import jp.co.calvotor.oe.trois.pref.AppPreferences;
import jp.co.quavilix.asdk.billing.BillingManager;
import jp.co.quavilix.asdk.billing.core.IabHelper;

/**
 * Robolectric simulates the main looper in the JVM, so posted UI work runs only when a test idles
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/**
	 * A VIEW intent carrying the browser application-id extra, as a link opened from a browser
	 * would.
	 */
	private static Intent viewIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("com.android.browser.application_id", "browser");
	}

	@Test
	public void gameStartReadsSwitchesAndRunsModulesThroughTheLifecycle() {
		ActivityController<AppActivity> game = UnityGame.launch(new Intent(Intent.ACTION_MAIN));
		assertNotNull("APPMODULEKIT_ATOM is true in the manifest", AtomHandler.Instance());
		assertNotNull(BundleVersion.Instance());

		final List<String> seen = new ArrayList<>();
		// One local module implements all four callbacks, so the order of entries in seen is the
		// order in which the activity calls them.
		class Module implements CallbackOnResume, CallbackOnPause, CallbackHandleIntent, CallbackHandleActivityResult {
			public void onResume() { seen.add("resume"); }
			public void onPause() { seen.add("pause"); }
			public void handleIntent(Intent intent) { seen.add("intent:" + intent.getStringExtra("k")); }
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { seen.add("result:" + requestCode); return true; }
		}
		Module module = new Module();
		// Registered after launch, so the launch's own resume is not recorded and the list begins
		// with pause.
		AppModuleHook.Instance().addCallbackOnResume(module).addCallbackOnPause(module)
				.addCallbackHandleIntent(module).addCallbackHandleActivityResult(module);

		game.pause().resume();
		game.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("k", "v"));
		// Called directly with request code 7 and null data; only the callback's arrival is
		// checked.
		game.get().onActivityResult(7, Activity.RESULT_OK, null);
		// The launcher intent has no extras, so only the new intent reaches the modules.
		assertEquals("[pause, resume, intent:v, result:7]", seen.toString());

		// After destroy the hook instance is expected to be gone, so later tests start with a
		// fresh hook.
		game.pause().stop().destroy();
		assertEquals(null, AppModuleHook.Instance());
	}

	@Test
	public void customSchemeIsStoredOnceInPlayerPrefs() throws Exception {
		ActivityController<AppActivity> game = UnityGame.launch(viewIntent("ronapp://open?gift=1"));
		final AtomHandler atom = AtomHandler.Instance();
		assertTrue(atom.analyzeCustomScheme());
		// Readiness arrives asynchronously after analyzeCustomScheme, so the test polls for it.
		UnityGame.await(atom::isReady);
		game.pause();
		// Pausing is expected to drop readiness until the scheme is analysed again.
		assertFalse(atom.isReady());

		// gift=1 arrives a second time and gift=2 is new; the stored list must hold each URL once,
		// in arrival order.
		game.newIntent(viewIntent("ronapp://open?gift=1"));
		game.newIntent(viewIntent("ronapp://open?gift=2"));
		atom.analyzeCustomScheme();
		UnityGame.await(atom::isReady);

		assertEquals("com.calvotor.ron.v2.playerprefs", atom.getPreferencesKey());
		String stored = RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.calvotor.ron.v2.playerprefs", Context.MODE_PRIVATE)
				.getString("AtomScheme", null);
		// The stored value is URI-encoded, so it is decoded before comparing with the
		// semicolon-joined list.
		assertEquals("ronapp://open?gift=1;ronapp://open?gift=2", Uri.decode(stored));
		assertEquals("ronapp://open?gift=1;ronapp://open?gift=2", atom.getSchemeListString());
	}

	@Test
	public void indicatorAndAlertShowOnTheUiThread() {
		AppActivity game = UnityGame.start();
		// ShowIndicator posts its work, so the looper is idled before the dialog is checked.
		game.ShowIndicator();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		game.HideIndicator();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		game.ShowAlertDialog("Notice", "Maintenance at noon", "OK");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		IndicatorManager indicator = new IndicatorManager(game);
		// show() and hide() hand back work; calling run() directly performs it on the test thread
		// without posting.
		indicator.show().run();
		assertTrue(indicator.isShowing() && ShadowDialog.getLatestDialog().isShowing());
		indicator.hide().run();
		assertFalse(indicator.isShowing() || ShadowDialog.getLatestDialog().isShowing());

		AlertDialogManager alert = new AlertDialogManager(game);
		alert.setTitle("Update");
		alert.setBody("A new version is out");
		alert.setPositiveButtonText("OK");
		alert.show().run();
		assertEquals("A new version is out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		// Written before start so the activity reads this ANDROID_ID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		AppActivity game = UnityGame.start();
		assertEquals("1.2.0", AppActivity.GetApplicationVersion());
		assertEquals(Build.VERSION.RELEASE, AppActivity.GetOsVersion());
		assertEquals(Build.MODEL, AppActivity.GetDeviceName());
		assertEquals("a1b2c3", game.GetAndroidID());
		assertEquals("a1b2c3", AppActivity.GetDeviceUniqueId());
		// en_US is Robolectric's default locale.
		assertEquals("en_US", AppActivity.GetLocale());

		BundleVersion app = BundleVersion.Instance();
		// older is a second BundleVersion class built from the activity; both classes must agree
		// on the version code.
		com.calvotor.cs1.appmodulekit.application.BundleVersion older = com.calvotor.cs1.appmodulekit.application.BundleVersion.Create(game);
		assertEquals(12, app.getVersionCode());
		assertEquals(12, older.getVersionCode());
		assertEquals("1.2.0", older.getVersionName());
		assertEquals("com.calvotor.ron", app.getPackageName());
		assertEquals("a1b2c3", older.getAndroidID());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A current system withholds the device id even with the permission granted.
		shadowOf(game.getSystemService(android.telephony.TelephonyManager.class)).setReadPhoneStatePermission(false);
		older.requestUUID();
		String adId = AdvertisingIdClient.getAdvertisingIdInfo(game).getId();
		// Polls because requestUUID finishes asynchronously; with the device id withheld, the
		// advertising id is the expected result.
		UnityGame.await(() -> adId.equals(older.getUUID()));
	}

	@Test
	public void permissionsAreAskedAndTheirAnswersHandedOn() throws Exception {
		AppActivity game = UnityGame.start();
		// These names are the activity's own keys; only EXTERNAL_STORAGE is expected to be
		// requestable.
		assertFalse(game.appCheckSelfPermission("EXTERNAL_STORAGE"));
		assertFalse(game.appShouldShowRequestPermissionRationale("EXTERNAL_STORAGE"));
		assertFalse(game.appRequestPermissions("CAMERA"));
		assertTrue(game.appRequestPermissions("EXTERNAL_STORAGE"));
		// appPermissionIdle is expected to read 0 while waiting, 2 after a denial and 1 after a
		// grant.
		assertEquals(0, game.appPermissionIdle());
		game.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(2, game.appPermissionIdle());
		// Granted on the shadow before the answer arrives, so appCheckSelfPermission then reports
		// true.
		shadowOf(game).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		game.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(1, game.appPermissionIdle());
		assertTrue(game.appCheckSelfPermission("EXTERNAL_STORAGE"));

		game.appStartPermissionSetting();
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings screen targets this app through a package: URI.
		assertEquals("package:com.calvotor.ron", settings.getDataString());

		// UUIDGen asks for READ_PHONE_STATE and waits for the answer that the activity hands on.
		BundleVersion.Instance().requestUUID();
		// A short pause lets requestUUID reach its request; with no answer yet, the UUID must
		// still be empty.
		Thread.sleep(50);
		assertEquals("", BundleVersion.Instance().getUUID());
		shadowOf(game).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(game.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("356938035643809");
		game.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
		// Expected is the name-based (MD5, version 3) UUID of the device id's bytes.
		assertEquals(java.util.UUID.nameUUIDFromBytes("356938035643809".getBytes()).toString(), BundleVersion.Instance().getUUID());
	}

	@Test
	public void safeInsetIsTheCutoutsTopBottomLeftRight() {
		AppActivity game = UnityGame.start();
		// With no cutout, all four insets are zero.
		assertArrayEquals(new int[] {0, 0, 0, 0}, game.SafeInset());

		ShadowDisplay display = shadowOf(game.getWindowManager().getDefaultDisplay());
		// Insets.of takes left, top, right, bottom, so 5, 40, 7, 20 must come back as top 40,
		// bottom 20, left 5, right 7.
		display.setDisplayCutout(new DisplayCutout(Insets.of(5, 40, 7, 20), null, null, null, null));
		assertArrayEquals(new int[] {40, 20, 5, 7}, game.SafeInset());

		int sdk = Build.VERSION.SDK_INT;
		// Forced to P, the same cutout is expected to give zeros; the finally block restores the
		// real level for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
		try {
			assertArrayEquals(new int[] {0, 0, 0, 0}, game.SafeInset());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void logSwitchesSilenceEachLogger() {
		AppActivity game = UnityGame.start();
		BillingManager.CreateInstance();
		// Clears logs from startup and instance creation so only the lines below are counted.
		ShadowLog.clear();
		// One switch is expected to silence Debug and BillingManager under XEEN and IabHelper
		// under its own tag.
		AppActivity.EnableLog(false);
		Debug.LogWarning("hidden");
		BillingManager.GetInstance().Test1("hidden");
		// An empty key suffices: the helper is never set up, and dispose only logs because nothing
		// was bound.
		new IabHelper(game, "").dispose();
		assertTrue(UnityGame.logs("XEEN").isEmpty() && UnityGame.logs("IabHelper").isEmpty());
		AppActivity.EnableLog(true);
		Debug.LogWarning("shown");
		BillingManager.GetInstance().Test1("shown");
		new IabHelper(game, "").dispose();
		assertEquals("[shown, BillingManager : Test1 : shown]", UnityGame.logs("XEEN").toString());
		assertEquals("[dispose]", UnityGame.logs("IabHelper").toString());

		// DebugLog asks its definition on every call, so flipping the flag between calls leaves
		// only the second line.
		DebugLogDefinition.setDebug(false);
		DebugLog.d("Atom", "hidden");
		DebugLogDefinition.setDebug(true);
		DebugLog.i("Atom", "shown");
		assertEquals("[shown]", UnityGame.logs("Atom").toString());

		// isDebug is a plain public static, so the test flips it directly; only the line logged
		// while it is true is expected.
		AppPreferences.isDebug = false;
		Log.d("Trois", "hidden");
		AppPreferences.isDebug = true;
		Log.w("Trois", "shown");
		assertEquals("[shown]", UnityGame.logs("Trois").toString());
	}
}
