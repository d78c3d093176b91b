/*
 * Checks the helper classes the game calls beside AppActivity, including both package copies of
 * ActivityStarter and GoogleAdId and the trois helpers. Each test starts a fresh AppActivity
 * through UnityGame.start and calls a helper. It then checks the effect through Robolectric
 * shadows: started intents, clipboard contents, memory figures fed in through ActivityManager, or
 * the UnitySendMessage log that UnityGame.messages reads.
 */
package com.calvotor.cs1.appmodulekit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.UUID;

import jp.co.calvotor.oe.trois.ClipboardInterface;
import jp.co.calvotor.oe.trois.ExternalBrowserInterface;
import jp.co.calvotor.oe.trois.MemoryChecker;

/** The helpers the game calls beside the activity, each copy as 001_com ships it. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void everyCopyOpensTheUrlInAViewer() {
		AppActivity game = UnityGame.start();
		// ActivityStarter is not among the singletons UnityGame.launch resets, so each copy is
		// destroyed before Create binds it to this activity.
		ActivityStarter.Destroy();
		ActivityStarter.Create(game).openURL("https://example.com/news");
		com.calvotor.cs1.appmodulekit.application.ActivityStarter.Destroy();
		com.calvotor.cs1.appmodulekit.application.ActivityStarter.Create(game).openURL("https://example.com/faq");
		new ExternalBrowserInterface(game).openURL("https://example.com/help");
		// getNextStartedActivity consumes the most recent intent first, so the URLs are listed
		// from newest to oldest.
		for (String url : new String[] {"https://example.com/help", "https://example.com/faq", "https://example.com/news"}) {
			Intent opened = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(url, opened.getDataString());
		}
	}

	@Test
	public void advertisingIdReachesTheGameAsFlagAndId() throws Exception {
		AppActivity game = UnityGame.start();
		String id = AdvertisingIdClient.getAdvertisingIdInfo(game).getId();
		GoogleAdId.getGoogleAdId(game, "Ads", "OnAdId");
		com.calvotor.cs1.appmodulekit.application.GoogleAdId.getGoogleAdId(game, "Ads", "OnOlderAdId");
		// A failed lookup still answers, with -1 and a zero id.
		GoogleAdId.getGoogleAdId(null, "Ads", "OnFailed");
		// The answers come in through the main looper, which await keeps idling until all three
		// are logged.
		UnityGame.await(() -> UnityGame.messages().size() == 3);
		// Each answer reads object.method(flag:id); 0 is the success flag, and the id must equal
		// the one AdvertisingIdClient gives for this context.
		assertTrue(UnityGame.messages().contains("Ads.OnAdId(0:" + id + ")"));
		assertTrue(UnityGame.messages().contains("Ads.OnOlderAdId(0:" + id + ")"));
		assertTrue(UnityGame.messages().contains("Ads.OnFailed(-1:00000000-0000-0000-0000-000000000000)"));
	}

	@Test
	public void clipboardTakesTheText() {
		AppActivity game = UnityGame.start();
		ClipboardInterface.instance(game).setTextToClipBoard("INVITE-42");
		// The clipboard is read only after the main looper is idled, since the helper's write is
		// expected to run there.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The device's process memory figures, which Robolectric's ActivityManager lacks. */
	@Implements(ActivityManager.class)
	public static class ShadowProcessMemory extends ShadowActivityManager {
		/**
		 * Answers any pid list with one entry holding dalvikPss 2048 and nativePss 1024, so
		 * _getProcessMemory is expected to give their sum, 3072.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 2048;
			info.nativePss = 1024;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = ShadowProcessMemory.class)
	public void memoryIsReadFromTheActivityManager() {
		AppActivity game = UnityGame.start();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 700 MiB fits in an int and is expected back unchanged.
		info.availMem = 734003200L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		MemoryChecker memory = new MemoryChecker(game);
		assertEquals(734003200, memory._getFreeMemory());
		// 6 GiB exceeds Integer.MAX_VALUE (2147483647), so the free memory is expected to be
		// capped there; the same checker picks up the new figure, so it does not keep the first
		// one.
		info.availMem = 6442450944L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(Integer.MAX_VALUE, memory._getFreeMemory());
		assertEquals(3072, memory._getProcessMemory());
	}

	@Test
	public void troisIdsComeFromTheDeviceIdThenTheMacThenChance() {
		Context context = UnityGame.start();
		// getUUID, and getUUIDbyContext with a null context, give a fresh id on each call, so two
		// calls must differ.
		String first = jp.co.calvotor.oe.trois.UUIDGen.getUUID();
		assertNotEquals(first, jp.co.calvotor.oe.trois.UUIDGen.getUUID());
		assertNotEquals(jp.co.calvotor.oe.trois.UUIDGen.getUUIDbyContext(null), jp.co.calvotor.oe.trois.UUIDGen.getUUIDbyContext(null));

		// The placeholder MAC of a current system is no device's own.
		assertNotEquals(jp.co.calvotor.oe.trois.UUIDGen.getUUIDbyContext(context), jp.co.calvotor.oe.trois.UUIDGen.getUUIDbyContext(context));
		// Once a MAC is set and the phone-state permission is withheld, the id is the MD5
		// name-based UUID of the MAC text.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("a4:5e:60:d2:11:3c");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setReadPhoneStatePermission(false);
		assertEquals(UUID.nameUUIDFromBytes("a4:5e:60:d2:11:3c".getBytes()).toString(), jp.co.calvotor.oe.trois.UUIDGen.getUUIDbyContext(context));

		// When the permission is granted and a device id exists, the device id takes over from the
		// MAC.
		telephony.setReadPhoneStatePermission(true);
		telephony.setDeviceId("356938035643809");
		assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes()).toString(), jp.co.calvotor.oe.trois.UUIDGen.getUUIDbyContext(context));
	}
}
