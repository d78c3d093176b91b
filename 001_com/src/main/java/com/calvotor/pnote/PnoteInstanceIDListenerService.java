/*
 * Passes each refreshed Firebase instance ID token to Unity by logging it and sending it to the
 * Unity game object named Pnote.
 */
package com.calvotor.pnote;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.unity3d.player.UnityPlayer;

public class PnoteInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Pnote", "Refreshed token: " + refreshedToken);

        // Arguments are the target game object, the method to invoke on it, and the token as its
        // single string parameter.
        UnityPlayer.UnitySendMessage("Pnote", "OnDeviceTokenReceived", refreshedToken);
    }
}
