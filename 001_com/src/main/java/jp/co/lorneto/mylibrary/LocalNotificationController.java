/*
 * Schedules, cancels and clears local notifications for a Unity-hosted app, reaching the system
 * through UnityPlayer.currentActivity. On Lollipop and later, sendNotification packs the
 * notification fields into a job for LocalNotificationJobService keyed by primarykey; on older
 * versions it sets an RTC_WAKEUP alarm that broadcasts to LocalNotificationReceiver.
 * cancelNotification takes the same version branch to withdraw the pending job or alarm, then
 * removes any shown notification with that id. A marker file in the cache directory records
 * whether Unity has focus, so the state can be read back from any Context through isUnityFocusing.
 */
package jp.co.lorneto.mylibrary;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class LocalNotificationController {
    // フォーカス中のファイル名
    static String focusFileName = "unity-focusing";

    /* Method for Android Common*/

    public void createNotificationChannel(String channelName) {
        // Channels exist only from Android O, so on older versions this does nothing. The channel
        // id is fixed, so every call targets the same channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("Unity", "ChannelInitStart.");
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            NotificationChannel channel = new NotificationChannel("NotificationChannelId", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * delaytime is in seconds on both paths, so 60 fires about a minute later. primarykey is the
     * job id and the broadcast request code, so scheduling again with the same key replaces the
     * earlier request.
     */
    public void sendNotification(long delaytime, int primarykey, String Ticker, String ContentTitle, String ContentText, String SoundPath) {
        Log.i("Unity", "SendNotificationStart");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Activity activity = UnityPlayer.currentActivity;
            Context context = activity.getApplicationContext();
            Intent Serviceintent = new Intent(context, LocalNotificationJobService.class);
            Serviceintent.setData(Uri.parse("custom://" + primarykey)); //複数の通知を区別するためのアクションキー

            //ジョブの登録
            activity.startService(Serviceintent);
            JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // New jobs are added only while this app has fewer than 100 pending; at 100 or more
            // the request is logged and dropped.
            if (scheduler.getAllPendingJobs().size() < 100) {
                ComponentName compName = new ComponentName(context, LocalNotificationJobService.class);
                // The extras use the same keys that the job service reads back in
                // FireNotification.
                PersistableBundle bundle = new PersistableBundle();
                bundle.putInt("PRIMARY_KEY", primarykey);
                bundle.putString("TICKER", Ticker);
                bundle.putString("CONTENT_TITLE", ContentTitle);
                bundle.putString("CONTENT_TEXT", ContentText);
                bundle.putString("SOUND_PATH", SoundPath);

                JobInfo.Builder builder = new JobInfo.Builder(primarykey, compName);
                // Equal minimum latency and override deadline pin the run to delaytime seconds
                // from now, so delaytime 5 gives 5000 ms for both.
                builder.setMinimumLatency(delaytime * 1000).
                        setOverrideDeadline(delaytime * 1000).
                        setExtras(bundle);
                JobInfo jobinfo = builder.build();
                if (scheduler != null && scheduler.schedule(jobinfo) != JobScheduler.RESULT_SUCCESS) {
                    Log.i("Unity", "Unable to schedule the service!" );
                } else {
                    scheduler.schedule(jobinfo);
                }
            } else {
                Log.i("Unity", "Limit Request Notification Count!");
            }
        } else {
            // Before Lollipop the fields travel as Intent extras under the same keys, and the
            // alarm time is the current time plus delaytime seconds.
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            intent.setData(Uri.parse("custom://" + primarykey)); //複数の通知を区別するためのアクションキー
            intent.putExtra("PRIMARY_KEY", primarykey);
            intent.putExtra("TICKER", Ticker);
            intent.putExtra("CONTENT_TITLE", ContentTitle);
            intent.putExtra("CONTENT_TEXT", ContentText);
            intent.putExtra("SOUND_PATH", SoundPath);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, (int)delaytime);
            // The request code and data URI both come from primarykey, so an earlier alarm with
            // the same key resolves to the same PendingIntent, and FLAG_UPDATE_CURRENT refreshes
            // its extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primarykey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Passes "Default" as the sound path.
     */
    public void sendNotification(long delaytime, int primarykey, String ticker, String ContentTitle, String ContentText) {
        sendNotification(delaytime, primarykey, ticker, ContentTitle, ContentText, "Default");
    }

    /**
     * Uses the ticker as the title too.
     */
    public void sendNotification(long delaytime, int primarykey, String ticker, String ContentText) {
        sendNotification(delaytime, primarykey, ticker, ticker, ContentText);
    }

    /**
     * Uses the ticker as the title and an empty body text.
     */
    public void sendNotification(long delaytime, int primarykey, String ticker) {
        sendNotification(delaytime, primarykey, ticker, ticker, "");
    }

    /**
     * The pre-Lollipop branch rebuilds an intent with the same component, data URI and request
     * code as sendNotification, so getBroadcast returns the matching PendingIntent even though the
     * extras are left out.
     */
    public void cancelNotification(int primarykey) {
        Log.i("Unity", "CancelNotificationStart");
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(primarykey);
        } else {
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            intent.setData(Uri.parse("custom://" + primarykey)); //複数の通知を区別するためのアクションキー
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primarykey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every version and clears a notification already shown under primarykey.
        manager.cancel(primarykey);
    }

    /**
     * Clears the notifications this app has posted but leaves pending jobs and alarms in place.
     */
    public void CancelAllFiredNotifications() {
        Log.i("Unity", "CancelAllNotificationsStart");
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /** Unity の起動状況をファイルに登録 */
    public void registerUnityFocusing(boolean isFocusing) {
        // Delegates to the static overload using the current Unity activity's application context.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        registerUnityFocusing(context, isFocusing);
    }

    /**
     * Unity のfocus 状態をファイルに登録
     *
     * @param context Context
     * @param isFocusing フォーカス状態
     */
    public static void registerUnityFocusing(final Context context, final boolean isFocusing) {
        // The file existing means focused. createNewFile does nothing when the file already
        // exists, and delete does nothing when it is missing, so repeated calls with the same
        // state are harmless. I/O errors are only printed.
        try {
            File file = new File(context.getCacheDir(), focusFileName);
            if (isFocusing) {
                file.createNewFile();
            } else {
                file.delete();
            }
        } catch (IOException e) {
            // NOP
            e.printStackTrace();
        }
    }

    /**
     * Unity のfocus 状態をファイルの有無から取得
     *
     * @param context Context
     * @return フォーカス状態
     */
    public static boolean isUnityFocusing(final Context context) {
        // Reports the last registered state by checking for the marker file, so a cleared cache
        // reads as not focused.
        File file = new File(context.getCacheDir(), focusFileName);
        return file.exists();
    }
}
