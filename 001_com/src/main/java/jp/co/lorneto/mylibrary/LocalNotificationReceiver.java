/*
 * Shows a local notification unless the app's Unity activity already has focus. onReceive reads
 * the alarm's extras and passes them to FireNotification, which LocalNotificationJobService also
 * calls. FireNotification looks up the app's activities and icon, then builds a notification whose
 * tap opens the matching launcher activity. The caller's primarykey is used both as the
 * PendingIntent request code and as the notification id, so a call with the same key replaces the
 * earlier one.
 */
package jp.co.lorneto.mylibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Below API 21 LocalNotificationController's alarm broadcasts here. FireNotification serves
 * LocalNotificationJobService too, so it lives in a class that loads on every API level and takes
 * plain values rather than a BaseBundle, which only API 21 has.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * If PRIMARY_KEY is missing, getIntExtra falls back to 0, so that notification uses id 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Keys must match the extras written in sendNotification.
        FireNotification(context,
                intent.getIntExtra("PRIMARY_KEY", 0),
                intent.getStringExtra("TICKER"),
                intent.getStringExtra("CONTENT_TITLE"),
                intent.getStringExtra("CONTENT_TEXT"),
                intent.getStringExtra("SOUND_PATH"));
    }

    static void FireNotification(Context context, int primarykey, String Ticker, String ContentTitle, String ContentText, String SoundPath){
        Intent launchIntent = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            // GET_ACTIVITIES is needed so that packageInfo.activities is filled in for the search
            // below.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // すでに起動している場合は処理しない
        if (LocalNotificationController.isUnityFocusing(context)) {
            return;
        }

        // The first declared activity whose name starts with the prefix is used. If none matches,
        // launchIntent stays null.
        for (final ActivityInfo info : packageInfo.activities) {
            if (info.name.startsWith("com.calvotor.cs1.appmodulekit.app.AppActivity")) {
                launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setClassName(info.packageName, info.name);
                launchIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                );
                break;
            }
        }
        // FLAG_CANCEL_CURRENT drops any pending intent that already has this request code, so a
        // tap carries the intent built now.
        PendingIntent contentIntent = PendingIntent.getActivity(context, primarykey, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // アイコン
        packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try
        {
            // This lookup supplies applicationInfo.icon, the app's own launcher icon, which is
            // decoded as the large bitmap.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

        // getIdentifier returns 0 when the package has no drawable named noti_small_icon.
        int SmallIconId = context.getResources().getIdentifier("noti_small_icon", "drawable", context.getPackageName());
        int LargeIconId = applicationInfo.icon;
        Bitmap LargeBmpIcon = BitmapFactory.decodeResource(context.getResources(), LargeIconId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(Ticker);
        builder.setContentTitle(ContentTitle);
        builder.setContentText(ContentText);
        builder.setSmallIcon(SmallIconId);
        builder.setLargeIcon(LargeBmpIcon);
        builder.setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel, and a channel with this id must
            // already exist for it to be shown.
            builder.setChannelId("NotificationChannelId");
        }

        // The literal "Default" selects the system sound. Any other value is parsed as a sound
        // URI.
        if (SoundPath.equals("Default")) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            builder.setSound(Uri.parse(SoundPath));
        }
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes a notification that is already shown with this id before the
        // new one is posted.
        manager.cancel(primarykey);
        manager.notify(primarykey, builder.build());
    }
}
