/*
 * Tests that local notifications are scheduled, posted and cancelled by their integer key. At the
 * default test SDK level the controller schedules one JobScheduler job per key, and the test runs
 * that job by hand. When SDK_INT is forced to KITKAT, an AlarmManager alarm's saved intent is
 * handed to LocalNotificationReceiver instead. Posted notifications are looked up by id through
 * NotificationManager and compared by title.
 */
package jp.co.lorneto.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import com.calvotor.cs1.appmodulekit.app.UnityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	/** Runs the scheduled job the way JobScheduler would when it falls due. */
	private static void runJob(JobInfo job) {
		// Only the job id and extras are filled in; everything else is null, zero or false, and
		// the job service is expected to cope with that.
		JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
		// The service is called directly and synchronously; JobScheduler never runs the job in
		// these tests.
		Robolectric.buildService(LocalNotificationJobService.class).create().get().onStartJob(params);
	}

	private static String title(NotificationManager manager, int id) {
		for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
			if (shown.getId() == id) return shown.getNotification().extras.getString(Notification.EXTRA_TITLE);
		}
		return null;
	}

	@Test
	public void notificationsArePostedAndCancelledByTheirKey() {
		Context context = UnityGame.start().getApplicationContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		LocalNotificationController controller = new LocalNotificationController();

		controller.createNotificationChannel("Stamina");
		// The channel id is fixed, while its name comes from the argument.
		assertEquals("Stamina", manager.getNotificationChannel("NotificationChannelId").getName().toString());

		controller.sendNotification(90, 7, "Stamina", "Stamina full", "Come back and play");
		controller.sendNotification(60, 8, "Event");
		JobInfo job7 = scheduler.getPendingJob(7);
		// 90 seconds becomes a 90000 ms minimum latency, and the key serves as both the job id and
		// the PRIMARY_KEY extra.
		assertEquals(90000, job7.getMinLatencyMillis());
		assertEquals(7, job7.getExtras().getInt("PRIMARY_KEY"));

		// Nothing is posted while Unity has the focus.
		controller.registerUnityFocusing(true);
		assertTrue(LocalNotificationController.isUnityFocusing(context));
		runJob(job7);
		assertEquals(0, manager.getActiveNotifications().length);
		// Focus is cleared before the same job runs again, so the second run posts.
		controller.registerUnityFocusing(false);

		runJob(job7);
		runJob(scheduler.getPendingJob(8));
		// The five-argument call sets its own title; the three-argument call for key 8 ends up
		// titled with its only text.
		assertEquals("Stamina full", title(manager, 7));
		assertEquals("Event", title(manager, 8));

		// Cancelling a key removes both its pending job and its shown notification, and leaves key
		// 8 alone.
		controller.cancelNotification(7);
		assertNull(scheduler.getPendingJob(7));
		assertNull(title(manager, 7));
		assertEquals("Event", title(manager, 8));
		controller.CancelAllFiredNotifications();
		assertEquals(0, manager.getActiveNotifications().length);
	}

	@Test
	public void belowApi21TheAlarmsReceiverPostsTheSameNotification() {
		Context context = UnityGame.start().getApplicationContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		try {
			new LocalNotificationController().sendNotification(30, 5, "Gift", "A gift arrived", "Open the present box", "Default");
			new LocalNotificationController().sendNotification(30, 6, "Raid");
			new LocalNotificationController().cancelNotification(6);
		} finally {
			// SDK_INT is put back in finally, so the forced level cannot leak even if a call
			// throws.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// getNextScheduledAlarm already took key 5's alarm, so an empty list means key 6's alarm
		// was cancelled.
		assertTrue("key 6 was cancelled", alarms.getScheduledAlarms().isEmpty());
		// The alarm's saved intent is delivered to the receiver directly, as the alarm firing
		// would do.
		new LocalNotificationReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
		assertEquals("A gift arrived", title(manager, 5));
		assertEquals(1, manager.getActiveNotifications().length);
	}
}
