/*
 * Runs each trois helper once against a bare UnityPlayerActivity and prints the result instead of
 * asserting: the URL intent started, the clipboard contents, the free memory reported, and two
 * generated ids.
 */
package jp.co.calvotor.oe.trois;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start for 002_trois: a game script calls each helper once on the running activity. */
@RunWith(RobolectricTestRunner.class)
public class TroisExample {

	@Test
	public void run() {
		// The activity is built directly rather than through UnityGame, so no singletons or logs
		// are reset first.
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

		ExternalBrowserInterface.instance(game).openURL("https://example.com/news");
		Intent opened = shadowOf(game).getNextStartedActivity();
		System.out.println("ExternalBrowserInterface.openURL -> " + opened.getAction() + " " + opened.getDataString());

		ClipboardInterface.instance(game).setTextToClipBoard("INVITE-42");
		// Idling the main looper lets the clipboard write finish before the clip is read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("ClipboardInterface.setTextToClipBoard -> clipboard holds " + clipboard.getPrimaryClip().getItemAt(0).getText());

		System.out.println("MemoryChecker._getFreeMemory -> " + MemoryChecker.instance(game)._getFreeMemory() + " bytes");

		System.out.println("UUIDGen.getUUID -> " + UUIDGen.getUUID());
		System.out.println("UUIDGen.getUUIDbyContext -> " + UUIDGen.getUUIDbyContext(game));
	}
}
