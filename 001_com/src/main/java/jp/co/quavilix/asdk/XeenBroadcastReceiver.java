/*
 * Receives broadcasts whose extras carry an int "type" and acts on it. The test type shows a toast
 * with the "test" string. The local-notification type builds and posts a notification from the
 * status, main, sub, icon and app_id extras. Tapping that notification starts AppActivity and
 * dismisses the notification.
 */
package jp.co.quavilix.asdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.calvotor.cs1.appmodulekit.app.Const;

public class XeenBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extra = intent.getExtras();
		int intent_type = extra.getInt("type");

		// Types matching neither constant fall through and nothing happens; Bundle.getInt yields 0
		// when "type" is missing.
		switch(intent_type)
		{
		case Const.BCAST_TYPE_TEST:	// テスト
			ReceiveTest( context, extra );
			break;
		case Const.BCAST_TYPE_LOCAL_NOTIFICATION:		// ローカル通知
			ReceiveLocalNotification( context, extra );
			break;
		}
	}
	
	// テスト処理
	private void ReceiveTest( Context context, Bundle extra )
	{
		String test = extra.getString( "test" );
		Toast.makeText(context, "onReceive : BCAST_TYPE_TEST : "+ test, Toast.LENGTH_LONG).show();
	}
	
	// ローカル通知
	private void ReceiveLocalNotification( Context context, Bundle extra )
	{
		Log.i("XEEN","ReceiveLocalNotification");
		
		String statusText = extra.getString( "status" );
        String mainText   = extra.getString( "main" );
        String subText    = extra.getString( "sub" );
        int    icon       = extra.getInt( "icon" );
        int    app_id = extra.getInt( "app_id" );
	
		NotificationManager man = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, com.calvotor.cs1.appmodulekit.app.AppActivity.class);
		// NEW_TASK is needed because a receiver's context is not an activity; together with
		// MULTIPLE_TASK the launch opens a new task rather than reusing an existing one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		
		// The request code is the app_id, so this cancels only the pending intent of the notification
		// it replaces.
		PendingIntent contentIntent = PendingIntent.getActivity( context, app_id, intent, PendingIntent.FLAG_CANCEL_CURRENT );
		
		Notification notify = new NotificationCompat.Builder( context )
					.setSmallIcon( icon )
					.setContentTitle( mainText )
					.setContentText( subText )
					.setContentIntent( contentIntent )
					.setTicker( statusText )
					.setWhen( System.currentTimeMillis( ) )
					.setAutoCancel( true )
					.build();
	
		// app_id doubles as the notification ID, so posting again with the same app_id replaces
		// the one already shown; for example, two broadcasts with app_id 3 leave a single entry.
		man.notify( app_id, notify );

		Log.i("XEEN","ReceiveLocalNotification End");
	}
}
