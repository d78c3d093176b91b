package jp.co.lorneto.mylibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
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

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocalNotificationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // The work is synchronous, so returning false reports that nothing is still running.
        FireNotification(params);
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not retried.
        jobFinished(params, false);
        return false;
    }

    private void FireNotification(JobParameters params){
        Integer primarykey = 0;
        Intent Intent = null;
        // Keys must match the bundle keys written in sendNotification.
        String Ticker = params.getExtras().getString("TICKER");
        String ContentTitle = params.getExtras().getString("CONTENT_TITLE");
        String ContentText = params.getExtras().getString("CONTENT_TEXT");
        String SoundPath = params.getExtras().getString("SOUND_PATH");
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // すでに起動している場合は処理しない
        if (LocalNotificationController.isUnityFocusing(this)) {
            return;
        }

        for (final ActivityInfo info : packageInfo.activities) {
            // Matches by name prefix, and the first match becomes the tap target.
            if (info.name.startsWith("com.calvotor.cs1.appmodulekit.app.AppActivity")) {
                Intent = new Intent(Intent.ACTION_MAIN);
                Intent.addCategory(Intent.CATEGORY_LAUNCHER);
                Intent.setClassName(info.packageName, info.name);
                Intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                );
                break;
            }
        }
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        PendingIntent contentIntent = PendingIntent.getActivity(this, primarykey, Intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // アイコン
        packageManager = getPackageManager();
        ApplicationInfo applicationInfo;
        try
        {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

        // Looked up by name at runtime, so the drawable must be named noti_small_icon.
        int SmallIconId = getResources().getIdentifier("noti_small_icon", "drawable", getPackageName());
        // The large icon is the application's own icon.
        int LargeIconId = applicationInfo.icon;
        Bitmap LargeBmpIcon = BitmapFactory.decodeResource(getResources(), LargeIconId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(contentIntent);
        builder.setTicker(Ticker);
        builder.setContentTitle(ContentTitle);
        builder.setContentText(ContentText);
        builder.setSmallIcon(SmallIconId);
        builder.setLargeIcon(LargeBmpIcon);
        builder.setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= 26) {
            // Must equal the channel id created in createNotificationChannel.
            builder.setChannelId("NotificationChannelId");
        }

        // The "Default" sentinel selects the system sound. Any other value is parsed as a sound
        // URI.
        if (SoundPath.equals("Default")) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            builder.setSound(Uri.parse(SoundPath));
        }
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes a notification with the same id, so the new one is posted
        // fresh.
        manager.cancel(primarykey);
        manager.notify(primarykey, builder.build());
    }
}
