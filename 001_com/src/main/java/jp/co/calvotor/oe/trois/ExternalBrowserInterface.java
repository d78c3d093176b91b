/*
 * Opens a URL in whatever app handles an ACTION_VIEW intent, launched from the activity passed
 * when the shared instance was first made; later instance calls ignore their argument.
 */
package jp.co.calvotor.oe.trois;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ExternalBrowserInterface {

	private static ExternalBrowserInterface m_instance;

	public static ExternalBrowserInterface instance(Activity activity) {

		if (m_instance == null) {
			m_instance = new ExternalBrowserInterface(activity);
		}
		return m_instance;
	}

	private Activity m_Activity;

	public ExternalBrowserInterface(Activity activity) {
		m_Activity = activity;
	}

	public void openURL(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		m_Activity.startActivity(intent);
	}
}
