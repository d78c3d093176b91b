/*
 * Produces identifier strings. getUUID returns a fresh random UUID on every call. getUUIDbyContext
 * first tries the telephony device ID, then the Wi-Fi MAC address, and turns the first one found
 * into a name-based UUID. Each branch logs what it found. The deviceAccess flag decides whether to
 * fall back to a random UUID.
 */
package jp.co.calvotor.oe.trois;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

public class UUIDGen {
    private static String TAG="Unity:UUIDGen";

    public static String getUUID(){
	String tmpUUID = UUID.randomUUID().toString();
	
	Log.d(TAG,"UUID:" + tmpUUID);
	return tmpUUID;
    }
    
    public static String getUUIDbyContext(Context context ){
	String tmpUUID="";
	String deviceId="";
	String macAddress="";
	boolean deviceAccess = false;
   
	if(context != null){
	    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    if(telephonyManager != null){
		try {
		    deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
		    // From API 29 only privileged apps may read it.
		    deviceId = null;
		}
		if(deviceId != null){
		    Log.d(TAG,"DeviceID:" + deviceId);
		    deviceAccess = true;
		    // nameUUIDFromBytes builds an MD5-based UUID, so the same device ID always gives the
		    // same string. getBytes uses the platform default charset.
		    UUID tmp_uuid = UUID.nameUUIDFromBytes(deviceId.getBytes());
		    tmpUUID = tmp_uuid.toString();
		}
		else {
		    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		    if(wifiManager != null){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
			// Current systems report a fixed placeholder, which no device holds as its own.
			if(macAddress != null && !macAddress.equals("02:00:00:00:00:00")){
			    Log.d(TAG,"Mac:" + macAddress);
			    deviceAccess = true;
			    // Reached only when no device ID was obtained. The MAC address then gives a stable
			    // UUID in the same way.
			    UUID tmp_uuid = UUID.nameUUIDFromBytes(macAddress.getBytes());
			    tmpUUID = tmp_uuid.toString();
			}
			else {
			    Log.d(TAG,"NO DEVICE INFO");
			}
		    }
		    else {
			Log.d(TAG,"NO WIFI_SERVICE");
		    }
		}
	    }
	    else {
		Log.d(TAG,"NO TELEPHONY_SERVICE");
	    }
	}
	else {
	    Log.d(TAG,"NO CONTEXT");
	}
	// deviceAccess is still false when there is no context, no service, or no usable ID. In that
	// case the result changes on every call.
	if(!deviceAccess) {
	    tmpUUID = UUID.randomUUID().toString();
	}

	Log.d(TAG,"UUID:" + tmpUUID);
	return tmpUUID;
    }

}
