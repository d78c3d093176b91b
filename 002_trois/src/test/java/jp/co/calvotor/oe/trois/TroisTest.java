/*
 * Tests the trois helpers on a bare UnityPlayerActivity: the browser intent, the clipboard, memory
 * figures from ActivityManager, and the order in which UUIDGen picks an id source. Each test
 * builds its own activity through game(). Memory figures are set on the ActivityManager shadow,
 * and device ids on the Wi-Fi and telephony shadows.
 */
package jp.co.calvotor.oe.trois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TroisTest {

	/**
	 * Each call gives a fresh, fully set-up activity, so no test sees another test's started
	 * intents.
	 */
	private static Activity game() {
		return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@Test
	public void urlOpensInAViewer() {
		Activity game = game();
		new ExternalBrowserInterface(game).openURL("https://example.com/news");
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/news", opened.getDataString());
	}

	@Test
	public void clipboardTakesTheText() {
		Activity game = game();
		ClipboardInterface.instance(game).setTextToClipBoard("INVITE-42");
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The device's process memory figures, which Robolectric's ActivityManager lacks. */
	@Implements(ActivityManager.class)
	public static class ShadowProcessMemory extends ShadowActivityManager {
		/**
		 * Every pid gets one entry with only dalvikPss set, so with nativePss at zero the expected
		 * process memory is 4096.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 4096;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = ShadowProcessMemory.class)
	public void memoryIsReadFromTheActivityManager() {
		Activity game = game();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 500 MiB fits in an int and is expected back unchanged.
		info.availMem = 524288000L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		MemoryChecker memory = new MemoryChecker(game);
		assertEquals(524288000, memory._getFreeMemory());
		// 6 GiB is over Integer.MAX_VALUE (2147483647), so the expected figure is that cap; the
		// checker reads the new value on each call.
		info.availMem = 6442450944L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(Integer.MAX_VALUE, memory._getFreeMemory());
		assertEquals(4096, memory._getProcessMemory());
	}

	@Test
	public void idsComeFromTheDeviceIdThenTheMacThenChance() {
		Activity game = game();
		// With no context, or from getUUID, each call makes a new id, so two calls must differ.
		assertNotEquals(UUIDGen.getUUID(), UUIDGen.getUUID());
		assertNotEquals(UUIDGen.getUUIDbyContext(null), UUIDGen.getUUIDbyContext(null));
		// The placeholder MAC of a current system is no device's own.
		assertNotEquals(UUIDGen.getUUIDbyContext(game), UUIDGen.getUUIDbyContext(game));
		// A set MAC with the phone-state permission withheld yields the MD5 name-based UUID of the
		// MAC string.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("a4:5e:60:d2:11:3c");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setReadPhoneStatePermission(false);
		assertEquals(UUID.nameUUIDFromBytes("a4:5e:60:d2:11:3c".getBytes()).toString(), UUIDGen.getUUIDbyContext(game));
		// Granting the permission while a device id is present switches the source to the device
		// id.
		telephony.setReadPhoneStatePermission(true);
		telephony.setDeviceId("356938035643809");
		assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes()).toString(), UUIDGen.getUUIDbyContext(game));
	}
}
