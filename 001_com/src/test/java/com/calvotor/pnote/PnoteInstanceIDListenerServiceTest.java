/*
 * Checks that starting the instance-ID listener service with Firebase's INSTANCE_ID_EVENT intent
 * sends exactly one UnitySendMessage, Pnote.OnDeviceTokenReceived with the current token;
 * UnityGame.start clears the log first, so no other message is counted.
 */
package com.calvotor.pnote;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calvotor.cs1.appmodulekit.app.UnityGame;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PnoteInstanceIDListenerServiceTest {

	@Test
	public void refreshedTokenReachesTheGameObjectPnote() {
		UnityGame.start();
		Robolectric.buildService(PnoteInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().startCommand(0, 1);
		assertEquals("[Pnote.OnDeviceTokenReceived(" + FirebaseInstanceId.getInstance().getToken() + ")]", UnityGame.messages().toString());
	}
}
