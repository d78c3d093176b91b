package com.calvotor.cs1.appmodulekit.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;
import com.calvotor.cs1.appmodulekit.atom.AtomHandler;
import com.calvotor.cs1.appmodulekit.base.AppModuleHook;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does Unity's part in tests: starts AppActivity as the launcher does, and reads what reached the game. */
public final class UnityGame {
	private UnityGame() {}

	/** Singletons outlive an activity within one Robolectric sandbox, so each launch starts them afresh. */
	public static ActivityController<AppActivity> launch(Intent intent) {
		AtomHandler.Destroy();
		BundleVersion.Destroy();
		AppModuleHook.Destroy();
		ShadowLog.clear();
		return Robolectric.buildActivity(AppActivity.class, intent).setup();
	}

	public static AppActivity start() {
		return launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	/** Makes the store stand-in the service bound for the billing intent; the store being installed is the host's part. */
	public static void installStore(InAppBillingStore store) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(InAppBillingStore.STORE_PACKAGE),
				new ComponentName(InAppBillingStore.STORE_PACKAGE, "InAppBillingStore"), store);
	}

	/** Runs the main looper until the condition holds; background threads report through it. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached");
	}

	/** Every UnitySendMessage so far, as "object.method(text)". */
	public static List<String> messages() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) out.add(item.msg);
		return out;
	}

	public static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
		return out;
	}
}
