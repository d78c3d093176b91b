/*
 * Runs the start-up path once from end to end and prints what comes back instead of asserting. It
 * launches AppActivity from a custom-scheme VIEW intent that carries a browser's application id,
 * binds a billing store that lists gem10 and gem50, and prints the device and app queries. It then
 * waits for the AtomHandler, initializes billing and asks for both products. Each wait goes
 * through UnityGame.await, which idles the main looper and gives up after 500 tries.
 */
package com.calvotor.cs1.appmodulekit.app;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingStore;
import com.calvotor.cs1.appmodulekit.atom.AtomHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import jp.co.quavilix.asdk.billing.BillingManager;

/** The README's start: Unity launches AppActivity from a browser link, then a game script calls in. */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

	@Test
	public void run() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ronapp://campaign?code=WINTER"))
				.putExtra("com.android.browser.application_id", "com.android.chrome");
		AppActivity game = UnityGame.launch(link).get();

		InAppBillingStore store = new InAppBillingStore(game);
		store.listProduct("gem10", "10 gems", "A pouch of gems", "120", "JPY");
		store.listProduct("gem50", "50 gems", "A chest of gems", "480", "JPY");
		// The store has to be bound before billing.Initialize below; BillingManagerTest shows
		// Initialize with no store ending in state 4/3.
		UnityGame.installStore(store);

		System.out.println("GetApplicationVersion -> " + AppActivity.GetApplicationVersion());
		System.out.println("GetOsVersion -> " + AppActivity.GetOsVersion());
		System.out.println("GetDeviceUniqueId -> " + AppActivity.GetDeviceUniqueId());
		System.out.println("GetLocale -> " + AppActivity.GetLocale());
		System.out.println("SafeInset -> " + Arrays.toString(game.SafeInset()));

		AtomHandler atom = AtomHandler.Instance();
		System.out.println("AtomHandler.analyzeCustomScheme -> " + atom.analyzeCustomScheme());
		UnityGame.await(atom::isReady);
		System.out.println("AtomHandler.isReady -> " + atom.isReady() + ", AtomScheme = " + atom.getSchemeListString());

		BillingManager billing = BillingManager.CreateInstance();
		billing.Initialize();
		UnityGame.await(() -> billing.GetServiceState() == 1);
		billing.AddProductInfo("gem10");
		billing.AddProductInfo("gem50");
		billing.RequestProductInfo();
		// State 6 is the product-list answer, so once it shows up in a message the product replies
		// have all been sent.
		UnityGame.await(() -> UnityGame.messages().toString().contains("\"state\":6"));
		System.out.println("BillingManager.GetState -> " + billing.GetState());

		for (String message : UnityGame.messages()) System.out.println("UnitySendMessage " + message);
	}
}
