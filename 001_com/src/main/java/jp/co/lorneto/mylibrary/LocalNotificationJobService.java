/*
 * JobService run by the jobs that LocalNotificationController.sendNotification schedules. It reads
 * the notification fields from the job extras and passes them straight to
 * LocalNotificationReceiver.FireNotification. Both callbacks report the job finished without
 * rescheduling.
 */
package jp.co.lorneto.mylibrary;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocalNotificationJobService extends JobService {

    /**
     * The work completes inside onStartJob, so returning false tells the system that nothing is
     * still running.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        FireNotification(params);
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        jobFinished(params, false);
        return false;
    }

    private void FireNotification(JobParameters params){
        LocalNotificationReceiver.FireNotification(this,
                params.getExtras().getInt("PRIMARY_KEY"),
                params.getExtras().getString("TICKER"),
                params.getExtras().getString("CONTENT_TITLE"),
                params.getExtras().getString("CONTENT_TEXT"),
                params.getExtras().getString("SOUND_PATH"));
    }
}
