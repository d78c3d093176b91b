package jp.co.calvotor.oe.trois;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class UUIDGen {

	private static String TAG = "Unity:UUIDGen";
	 
	public static String getUUID() {
            String uuid = UUID.randomUUID().toString();
            Log.d(TAG,"UUID:"+uuid);
            return uuid;
    }
	
	/**
	 * Tries the telephony device id, then the Wi-Fi MAC, and falls back to a random UUID. Either
	 * stable id gives the same name-based UUID on each call. The fallback differs every call.
	 */
	public static String getUUIDbyContext(Context con){
		String id = "";
		boolean isMake = false;
		if(con != null){
			TelephonyManager manager = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
			if(manager != null){
				try {
					id = manager.getDeviceId();
				} catch (SecurityException e) {
					// From API 29 only privileged apps may read it.
					id = null;
				}
				if(id != null){
					Log.d(TAG,"DeviceID:"+id);
					// The id bytes use the platform default charset.
					id = UUID.nameUUIDFromBytes(id.getBytes()).toString();
					isMake = true;
				}else{
					WifiManager wifi_manager = (WifiManager)con.getSystemService(Context.WIFI_SERVICE);
					if(wifi_manager != null){
						id = wifi_manager.getConnectionInfo().getMacAddress();
						// Current systems report a fixed placeholder, which no device holds as its own.
						if(id != null && !id.equals("02:00:00:00:00:00")){
							Log.d(TAG,"Mac:"+id);
							id = UUID.nameUUIDFromBytes(id.getBytes()).toString();
							isMake = true;
						}else{
							Log.d(TAG,"NO DEVICE INFO");
						}
					}else{
						Log.d(TAG,"NO WIFI_SERVICE");
					}
				}
			}else{
				Log.d(TAG,"NO TELEPHONY_SERVICE");
			}
		}else{
			Log.d(TAG,"NO CONTEXT");
		}
		// Reached on null context, a missing service or both ids null or withheld.
		if(!isMake){
			id = UUID.randomUUID().toString();
		}
		
		Log.d(TAG,"UUID:"+id);
		return id;
	}
}
