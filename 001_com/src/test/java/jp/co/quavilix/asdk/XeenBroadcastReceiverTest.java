/*
 * Drives XeenBroadcastReceiver with hand-built intents and no activity. An intent of type 0 must
 * post a notification whose id is the app_id extra and whose title is the main extra. Type 9999
 * must show a toast that names BCAST_TYPE_TEST and repeats the test extra.
 */
package jp.co.quavilix.asdk;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XeenBroadcastReceiverTest {

	@Test
	public void typeZeroPostsANotificationAndTypeTestShowsAToast() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		new XeenBroadcastReceiver().onReceive(context, new Intent().putExtra("type", 0).putExtra("status", "Gift")
				.putExtra("main", "A gift arrived").putExtra("sub", "Open the present box")
				.putExtra("icon", android.R.drawable.star_on).putExtra("app_id", 31));
		// Only one notification exists, so index 0 is the one just posted.
		Notification shown = manager.getActiveNotifications()[0].getNotification();
		assertEquals(31, manager.getActiveNotifications()[0].getId());
		assertEquals("A gift arrived", shown.extras.getString(Notification.EXTRA_TITLE));

		new XeenBroadcastReceiver().onReceive(context, new Intent().putExtra("type", 9999).putExtra("test", "ping"));
		assertEquals("onReceive : BCAST_TYPE_TEST : ping", ShadowToast.getTextOfLatestToast());
	}
}
