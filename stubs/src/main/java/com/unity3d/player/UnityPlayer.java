// Stand-in for the Unity engine's UnityPlayer: currentActivity, and UnitySendMessage, which logs
// "gameObject.method(message)" under the tag UnitySendMessage so that a run sees what reached the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
