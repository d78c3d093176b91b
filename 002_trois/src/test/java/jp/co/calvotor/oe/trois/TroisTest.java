package jp.co.calvotor.oe.trois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TroisTest {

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
		info.availMem = 524288000L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		MemoryChecker memory = new MemoryChecker(game);
		assertEquals(524288000, memory._getFreeMemory());
		assertEquals(4096, memory._getProcessMemory());
	}

	@Test
	public void idsComeFromTheDeviceIdThenTheMacThenChance() {
		Activity game = game();
		assertNotEquals(UUIDGen.getUUID(), UUIDGen.getUUID());
		assertNotEquals(UUIDGen.getUUIDbyContext(null), UUIDGen.getUUIDbyContext(null));
		assertEquals(UUIDGen.getUUIDbyContext(game), UUIDGen.getUUIDbyContext(game));
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes()).toString(), UUIDGen.getUUIDbyContext(game));
	}
}
