/*
 * Fetches the advertising ID on a worker thread and sends it to a Unity object as "code:id". The
 * code is 0, or 1 when ad tracking is limited, or -1 with an all-zero ID when the lookup throws.
 */
package com.calvotor.cs1.appmodulekit.application;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class GoogleAdId {

  public static void getGoogleAdId(Object activity, final String return_object, final String call_method)
  {
    final Activity unity_activity = (Activity)activity;

    // The lookup runs off the calling thread, so the result arrives only through the Unity
    // message, never as a return value.
    Thread adIdThread = new Thread(new Runnable(){

      @Override
      public void run() {
        String msg = "-1:00000000-0000-0000-0000-000000000000";
        try {
          AdvertisingIdClient.Info adInfo 
          = AdvertisingIdClient.getAdvertisingIdInfo(unity_activity.getApplicationContext());
          String id = adInfo.getId();
          int res_code = 0;
          if(adInfo.isLimitAdTrackingEnabled()) res_code = 1;
          msg = res_code + ":" + id;
        } catch (Exception ex) {
        }

        //send2Unity
        UnityPlayer.UnitySendMessage(return_object, call_method, msg);
      }
    });

    adIdThread.start();
  }
}
